/*
 * Robolectric tests for the rows of MainActivity's feed list against the local Backend. A token is
 * saved before the activity starts, and a favourite is added to the first backend user's list.
 * setUp also redates two posts, which fixes the positions the tests use: 0 is a banner linking
 * outside, 1 another site's web row, 2 the app's own banner, 3 post 19, 4 the media site's web row
 * and 6 a site's post. Tests click parts of rows and check the started intents, the toasts, what
 * the backend stored, and the drawable each icon was created from.
 */
package com.galdatro.ejiga.adapter;

import static com.galdatro.ejiga.Screen.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdatro.ejiga.MainActivity;
import com.galdatro.ejiga.OpenModalActivity;
import com.galdatro.ejiga.ProfileActivity;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.Screen;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.fragment.PostListFragment;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.UIHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MediatListAdapterTest {
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        // Banner 21 and web row 23 move to the top of the newest-first feed.
        Backend.data.getJSONArray("posts").getJSONObject(20).put("cd", "2024-03-21");
        Backend.data.getJSONArray("posts").getJSONObject(22).put("cd", "2024-03-20");
        // Marks post 19 as a favourite of the first user, so its row starts with a filled heart.
        Backend.data.getJSONArray("users").getJSONObject(0).getJSONArray("favorites").put(19);
        // The token is saved before the activity is built so the feed's requests carry it.
        Persistence.setToken(RuntimeEnvironment.getApplication(), "tok-ali");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.rvMain);
        // The feed's spinners may restart it once they settle: wait for the list again after that.
        for (int i = 0; i < 2; i++, settle())
            assertTrue(Screen.waitFor(() -> list.getAdapter().getItemCount() > 0));
    }

    private void settle() {
        // One second of looper time lets pending layout and posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The laid-out row view at an adapter position. */
    private View row(int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String toast(int before) {
        // Waits for a toast beyond the count taken before the action, so an older toast is never
        // read.
        assertTrue(Screen.waitFor(() -> ShadowToast.shownToastCount() > before));
        return Screen.text(ShadowToast.getLatestToast().getView()).trim();
    }

    private int icon(View row, int id) {
        // getCreatedFromResId gives the resource the drawable came from, so icons can be compared
        // by their R.drawable id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void postRowsOpenShareReportAndProfiles() throws Exception {
        View post = row(3);
        post.findViewById(R.id.mediaParent).performClick();
        Intent page = started();
        assertEquals(OpenModalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://media-site.example/m/m19", page.getStringExtra(OpenModalActivity.EX_URL));
        assertEquals("ترفندهای باتری", page.getStringExtra(OpenModalActivity.EX_TITLE));
        post.findViewById(R.id.btnSahre).performClick();
        // Share starts a chooser; the share intent itself travels inside it as EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://media-site.example/m/m19", share.getStringExtra(Intent.EXTRA_TEXT));
        int toasts = ShadowToast.shownToastCount();
        post.findViewById(R.id.btnReport).performClick();
        assertEquals(activity.getString(R.string.save_report), toast(toasts));
        // The report is stored with the post's id, 19, and an empty description.
        assertEquals(19, Backend.data.getJSONArray("reports").getJSONObject(0).getInt("id"));
        assertEquals("", Backend.data.getJSONArray("reports").getJSONObject(0).getString("description"));
        post.findViewById(R.id.imgAvatar).performClick();
        Intent sender = started();
        assertEquals(ProfileActivity.class.getName(), sender.getComponent().getClassName());
        assertEquals("tech_daily", sender.getStringExtra(ProfileActivity.EX_USERNAME));
        // The default of true means a false result proves the extra was set.
        assertEquals(false, sender.getBooleanExtra(ProfileActivity.EX_ISSITE, true));

        // A holder that showed the web row shows a post's card when it is bound again.
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound first to the web row at 1 and then to post 3, checking that the
        // post's card is shown again.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(reused, 1);
        adapter.onBindViewHolder(reused, 3);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.cvItem).getVisibility());

        View sitePost = row(6);
        sitePost.findViewById(R.id.tvSenderName).performClick();
        Intent site = started();
        assertEquals("cinemapress", site.getStringExtra(ProfileActivity.EX_USERNAME));
        // The default of false means true proves a site profile is opened.
        assertEquals(true, site.getBooleanExtra(ProfileActivity.EX_ISSITE, false));
        // More opens the post's page in the modal screen.
        sitePost.findViewById(R.id.btnMore).performClick();
        assertEquals("https://media-site.example/w/m17", started().getStringExtra(OpenModalActivity.EX_URL));

        // Grid rows: the Saved tab lists the saved post 3 as a square that opens its page.
        activity.findViewById(R.id.cbSaved).performClick();
        settle();
        PostListFragment saved = (PostListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        // row() reads from list, so it is pointed at the Saved fragment's list.
        list = saved.getView().findViewById(R.id.rvMain);
        assertTrue(Screen.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        View square = row(0);
        assertEquals(View.VISIBLE, square.findViewById(R.id.rlSquare).getVisibility());
        square.findViewById(R.id.mediaParent).performClick();
        assertEquals("https://media-site.example/m/m3", started().getStringExtra(OpenModalActivity.EX_URL));
        String[] category = {null};
        // The category listener is replaced so that a tap hands back the item's text.
        saved.setiListenerCategory(item -> category[0] = item.toString());
        square.findViewById(R.id.tvCategory).performClick();
        assertEquals("/media/category", new JSONObject(category[0]).getString("a"));
    }

    @Test
    public void bannerAndWebRows() throws Exception {
        int width = (int) UIHelper.getScreenWidth(activity);
        ImageView outside = row(0).findViewById(R.id.imgBanner);
        // The outside banner is the screen width less 20 pixels wide and 120dp high.
        assertEquals(width - 20, outside.getLayoutParams().width);
        assertEquals(Convertor.dpToPx(activity, 120), outside.getLayoutParams().height);
        assertTrue(Screen.waitFor(() -> outside.getDrawable() != null));
        outside.performClick();
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://vendor.example/apps", link.getDataString());
        ImageView own = row(2).findViewById(R.id.imgBanner);
        // The own banner's height is two thirds of the width halved, about a third of the screen
        // width.
        assertEquals((int) (width * 0.666666666666666666 / 2), own.getLayoutParams().height);
        own.performClick();
        assertEquals("https://media-site.example/m/m2", started().getStringExtra(OpenModalActivity.EX_URL));

        // Only the own site's page gets the bridge.
        WebView other = row(1).findViewById(R.id.wvBody);
        assertEquals("https://app.example/w/web-23", shadowOf(other).getLastLoadedUrl());
        // The other host's page gets no "ok" bridge.
        assertNull(shadowOf(other).getJavascriptInterface("ok"));
        View web = row(4);
        WebView page = web.findViewById(R.id.wvBody);
        assertEquals("https://media-site.example/w/web-22", shadowOf(page).getLastLoadedUrl());
        Object ok = shadowOf(page).getJavascriptInterface("ok");
        // setHeight takes dp: 300 becomes dpToPx(300) pixels on the web row's frame.
        call(ok, "setHeight", "300");
        settle();
        assertEquals(Convertor.dpToPx(activity, 300), web.findViewById(R.id.flWebView).getLayoutParams().height);
        // Here a path starting with a slash is put on the media site's host.
        call(ok, "openModal", "/m/m1", "t");
        assertEquals("https://media-site.example/m/m1", started().getStringExtra(OpenModalActivity.EX_URL));
        int toasts = ShadowToast.shownToastCount();
        call(ok, "openModal", "login", "");
        assertEquals(activity.getString(R.string.firstLogin), toast(toasts));
        assertNull(started());
        // "login" finishes the main screen as well as showing its toast.
        assertTrue(activity.isFinishing());
        call(ok, "openModal", "register", "");
        // The login toast is already counted, so the wait starts from toasts + 1.
        assertEquals(activity.getString(R.string.firstRegister), toast(toasts + 1));
        assertNull(started());
    }

    /**
     * Clicks once, then polls; the holder is looked up again on each pass because rebinding may
     * move the row to another holder.
     */
    private void tapUntil(int position, int id, int icon) {
        row(position).findViewById(id).performClick();
        assertTrue(Screen.waitFor(() -> {
            settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && icon(holder.itemView, id) == icon;
        }));
    }

    @Test
    public void saveAndFavouriteIconsFollowTheAnswer() throws Exception {
        // Post 19 comes marked as a favourite, not saved; each tap shows the state the server answers.
        assertEquals(R.drawable.heart_36dp, icon(row(3), R.id.btnFavorite));
        assertEquals(R.drawable.ic_bookmark_outline_36dp, icon(row(3), R.id.btnSave));
        // Saving post 19 must turn the bookmark into its selected icon.
        tapUntil(3, R.id.btnSave, R.drawable.ic_bookmark_outline_sel_36dp);
        // Post 3 was already saved, so 19 is appended after it.
        assertEquals("[3,19]", Backend.data.getJSONArray("users").getJSONObject(0).getJSONArray("saved").toString());
        tapUntil(3, R.id.btnSave, R.drawable.ic_bookmark_outline_36dp);
        tapUntil(3, R.id.btnFavorite, R.drawable.heart_outline_36dp);
        tapUntil(3, R.id.btnFavorite, R.drawable.heart_36dp);

        // A refused toggle shows the server's text and leaves the icon.
        Persistence.logout(activity);
        int toasts = ShadowToast.shownToastCount();
        row(3).findViewById(R.id.btnSave).performClick();
        assertEquals(Backend.data.getJSONObject("messages").getString("loginFirst"), toast(toasts));
        // The bookmark keeps its outline icon after the refusal.
        assertEquals(R.drawable.ic_bookmark_outline_36dp, icon(row(3), R.id.btnSave));
    }
}
