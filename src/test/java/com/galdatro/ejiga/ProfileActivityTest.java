/*
 * Robolectric tests for the profile screen against the local test Backend, opened through
 * openActivity from another screen as the app does. The grid's row 0 is a header card with the
 * name, counts and bio, and the rows after it are posts. The tests read that card, count the POST
 * requests the backend logged to follow paging and refreshing, and fire the swipe refresh through
 * Screen.refresh. start sets the profile and grid fields, and the other helpers read them.
 */
package com.galdatro.ejiga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private ProfileActivity profile;
    private RecyclerView grid;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    /** Opens the profile the way the app does, from another screen, and waits for its first page. */
    private View open(String name, boolean isSite) {
        start(name, isSite);
        // The first page has arrived once the adapter exists and holds at least one row; the
        // header card at position 0 is then returned.
        assertTrue(Screen.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0));
        return row(0);
    }

    private void start(String name, boolean isSite) {
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new ProfileActivity().openActivity(from, name, isSite);
        profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        grid = profile.findViewById(R.id.rvMain);
    }

    private View row(int position) {
        grid.scrollToPosition(position);
        // scrollToPosition only asks for a layout; idling the main looper for a second lets it
        // run, so the holder exists to be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private long posts() {
        // Each page fetch in these tests is one POST, so this count tracks how many pages were
        // asked for.
        return Backend.requests.stream().filter(r -> r.method.equals("POST")).count();
    }

    private int rows() {
        return grid.getAdapter().getItemCount();
    }

    @Test
    public void userAndSiteCardsOverTheirPostsWithPagingAndRefresh() throws Exception {
        // A page size of 5 makes the first page five posts, so the grid holds the card plus five
        // rows, which is the 6 checked below.
        Backend.data.put("pageSize", 5);
        View card = open("varzesh3", false);
        assertEquals("ورزش سه", text(card, R.id.tvName));
        assertEquals("۹۸,۱۰۰", text(card, R.id.tvEdgeFollowedByCount));
        assertEquals("۱۲۰", text(card, R.id.tvEdgeFollowCount));
        assertEquals("۵", text(card, R.id.tvMediaCount));
        assertEquals("فوتبال، والیبال و همه ورزش‌ها", text(card, R.id.tvBio));
        card.findViewById(R.id.btnShow).performClick();
        // For a user, the show button opens the profile's outside page.
        assertEquals("https://instagram.com/varzesh3", shadowOf(profile).getNextStartedActivity().getDataString());
        assertEquals(6, rows());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.rlSquare).getVisibility());

        // Scrolling to the end fetches the next page, and an empty one stops paging; a swipe
        // starts again from page 1.
        grid.scrollBy(0, 5000);
        View loading = profile.findViewById(R.id.vLoading);
        // Scrolling past the end asks for page 2; waiting for the loading view to hide as well
        // makes sure that request has finished.
        assertTrue(Screen.waitFor(() -> posts() == 2 && loading.getVisibility() != View.VISIBLE));
        // Scrolling up and back to the end again must not fetch once more: the POST count below
        // stays at 2.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // reduce keeps the last POST; its path is the username and its page parameter is 2.
        Backend.Request next = Backend.requests.stream().filter(r -> r.method.equals("POST")).reduce((a, b) -> b).get();
        assertEquals("/varzesh3 2", next.path + " " + next.params.get("page"));
        assertEquals(2, posts());
        // Raising this sender's follower count to 98200 shows whether the refresh reloads the
        // header card as well as the posts.
        Backend.data.getJSONArray("senders").getJSONObject(1).put("e", 98200);
        Screen.refresh(profile.findViewById(R.id.swipe_container));
        // A refresh starts again from page 1, so the grid returns to the card plus five rows.
        assertTrue(Screen.waitFor(() -> rows() == 6));
        assertEquals("۹۸,۲۰۰", text(row(0), R.id.tvEdgeFollowedByCount));

        // A site profile's card shows a post count and a show-site button, with the llInsta block
        // hidden.
        card = open("diginews", true);
        assertEquals("دیجی‌نیوز", text(card, R.id.tvName));
        assertEquals(profile.getString(R.string.postCount_x, "۳"), text(card, R.id.tvPostCount));
        assertEquals(profile.getString(R.string.showSite), text(card, R.id.btnShow));
        assertEquals(View.GONE, card.findViewById(R.id.llInsta).getVisibility());
        card.findViewById(R.id.btnShow).performClick();
        Intent site = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://diginews.example", site.getDataString());
        // The site card plus three posts.
        assertEquals(4, rows());
    }

    /** A first load that fails leaves no list; a pull to refresh then asks again. */
    @Test
    public void refreshAfterAFailedFirstLoadAsksAgain() throws Exception {
        // start is used rather than open because a failed load never fills the grid, so there is
        // nothing to wait for.
        start("nobody", false);
        View loading = profile.findViewById(R.id.vLoading);
        // One POST and a hidden loading view mean the failed first load is over.
        assertTrue(Screen.waitFor(() -> posts() == 1 && loading.getVisibility() != View.VISIBLE));
        Screen.refresh(profile.findViewById(R.id.swipe_container));
        assertTrue(Screen.waitFor(() -> posts() == 2));
    }
}
