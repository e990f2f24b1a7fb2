/*
 * Robolectric tests that drive MainActivity against the test Backend. setUp starts and resets it
 * and stores its categories; each test then opens the activity, taps tabs, scrolls or pulls lists,
 * and waits until the last POST the Backend recorded names the expected host, path and page. Row
 * counts of the RecyclerView in the main frame check what each listing returned. The helpers all
 * read the main field, so open must run before any of them looks up views.
 */
package com.galdatro.ejiga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galdatro.data.DorfakPersistence;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.fragment.CategoryFragment;
import com.galdatro.ejiga.fragment.FeedFragment;
import com.galdatro.ejiga.fragment.PostListFragment;
import com.galdatro.ejiga.fragment.ProfileFragment;
import com.galdatro.ejiga.ui.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        // The categories are stored before any activity opens, since the category tab shows the
        // stored list.
        Persistence.setCategories(app, Backend.data.getJSONArray("categories").toString());
    }

    /** The feed of the four spinners' path, next page on scrolling, pull to refresh, a spinner change. */
    @Test
    public void feedPagesRefreshesAndFilters() throws Exception {
        open(new Intent(app, MainActivity.class));
        // The first page follows the spinners' defaults: all sources, categories and types, newest
        // first.
        assertEquals("feed.example/source-all/category-all/type-all/sort-newest/ page 1", last());
        assertEquals(10, rows());
        // A large scroll reaches the end of the list and loads the next page, taking 10 rows to
        // 20.
        list().scrollBy(0, 10000);
        await("feed.example/source-all/category-all/type-all/sort-newest/ page 2");
        assertEquals(20, rows());
        // Back at the top so the swipe layout accepts the pull; later lets the scroll settle.
        list().scrollToPosition(0);
        later();
        pull(main.findViewById(R.id.swipe_container));
        // The refresh reloads page 1 and replaces the list, so the 20 rows drop back to 10.
        await("feed.example/source-all/category-all/type-all/sort-newest/ page 1");
        assertEquals(10, rows());
        // Paging again first means the type change must restart at page 1 rather than continue at
        // page 3.
        list().scrollBy(0, 10000);
        await("feed.example/source-all/category-all/type-all/sort-newest/ page 2");
        ((Spinner) main.findViewById(R.id.spType)).setSelection(1);
        await("feed.example/source-all/category-all/type-video/sort-newest/ page 1");
        assertEquals(4, rows());
    }

    /** The category tab shows the stored categories; a tap opens the feed of that category. */
    @Test
    public void categoryTapOpensItsFeed() {
        open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.cbCategory).performClick();
        // The tab swaps fragments asynchronously, so the test waits for both the CategoryFragment
        // and its last category label.
        assertTrue(Screen.waitFor(() -> fragment() instanceof CategoryFragment && Screen.text(list()).contains("سرگرمی")));
        assertEquals("اخبار\nورزش\nفناوری\nسرگرمی\n", Screen.text(list()));
        // The tap goes to the label's parent, the clickable tile.
        View tile = (View) Screen.find(list(), "ورزش").getParent();
        tile.performClick();
        await("feed.example/source-all/category-2/type-all/sort-newest/ page 1");
        assertTrue(fragment() instanceof FeedFragment);
        // The tapped second category shows up both as category-2 in the request path and as
        // position 2 of the category spinner.
        assertEquals(2, ((Spinner) main.findViewById(R.id.spCategory)).getSelectedItemPosition());
        assertEquals(7, rows());
    }

    /** The search tab opens the search view; a query or a tapped suggestion lists /hashtags/<query>; back closes the view. */
    @Test
    public void searchListsHashtagPosts() {
        open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.cbSearch).performClick();
        View cover = main.findViewById(R.id.c_search_view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        EditText input = find(cover, EditText.class);
        input.setText("فوتبال");
        // The IME search action submits the query just as the keyboard's search key would, and it
        // also hides the search view.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, cover.getVisibility());
        await("media-host.example/hashtags/فوتبال page 1");
        assertTrue(fragment() instanceof PostListFragment);
        assertEquals(3, rows());
        main.findViewById(R.id.cbSearch).performClick();
        // Reopening the view keeps the last query in the input.
        assertEquals("فوتبال", input.getText().toString());
        // While the view is open, back only hides it and leaves the list fragment in place.
        main.onBackPressed();
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(fragment() instanceof PostListFragment);
        main.findViewById(R.id.cbSearch).performClick();
        // Tapping the first suggestion, the query just searched, must send exactly one more POST
        // for the same path.
        int before = posts();
        ListView suggestions = find(cover, ListView.class);
        suggestions.performItemClick(null, 0, 0);
        assertEquals(View.GONE, cover.getVisibility());
        later();
        await("media-host.example/hashtags/فوتبال page 1");
        assertEquals(before + 1, posts());
        assertEquals(3, rows());
    }

    /** Favourites and saved need a login, then list /media/favorite and /media/saved. */
    @Test
    public void favoritesAndSavedAfterLogin() {
        open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.cbFavorite).performClick();
        // The expected text carries a trailing newline, the same form Screen.text gives for the
        // category list.
        assertEquals(main.getString(R.string.firstLogin) + "\n", Screen.text(ShadowToast.getLatestToast().getView()));
        // Storing a token is enough to pass the login check, and the token is then sent as a POST
        // parameter.
        Persistence.setToken(app, "tok-ali");
        main.findViewById(R.id.cbFavorite).performClick();
        await("media-host.example/media/favorite page 1");
        assertEquals("tok-ali", lastPost().params.get("token"));
        assertEquals(2, rows());
        main.findViewById(R.id.cbSaved).performClick();
        await("media-host.example/media/saved page 1");
        assertEquals(1, rows());
    }

    /** Login-only tabs: without a login Favorite and Saved keep the feed and send nothing; the others open. */
    @Test
    public void loginOnlyTabs() {
        open(new Intent(app, MainActivity.class));
        int before = posts();
        // Each refused tab must leave the feed fragment in place and show the login toast again.
        for (int tab : new int[]{R.id.cbFavorite, R.id.cbSaved}) {
            main.findViewById(tab).performClick();
            later();
            assertTrue(fragment() instanceof FeedFragment);
            assertEquals(main.getString(R.string.firstLogin) + "\n", Screen.text(ShadowToast.getLatestToast().getView()));
        }
        // Neither refused tab sent a POST.
        assertEquals(before, posts());
        main.findViewById(R.id.cbProfile).performClick();
        later();
        assertTrue(fragment() instanceof ProfileFragment);
    }

    /** Back returns a list or the profile tab to the feed; on the feed it counts an exit and closes. */
    @Test
    public void backReturnsToFeedThenExits() {
        // The token is stored before opening so that the Saved tab loads at once.
        Persistence.setToken(app, "tok-ali");
        open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.cbSaved).performClick();
        await("media-host.example/media/saved page 1");
        main.onBackPressed();
        later();
        assertTrue(fragment() instanceof FeedFragment);
        main.findViewById(R.id.cbProfile).performClick();
        later();
        main.onBackPressed();
        later();
        assertTrue(fragment() instanceof FeedFragment);
        // Returning to the feed also checks the home tab again.
        assertTrue(((android.widget.CheckBox) main.findViewById(R.id.cbHome)).isChecked());
        assertFalse(main.isFinishing());
        // A second back on the feed finishes the activity and records clude_app as 1.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(1, DorfakPersistence.getIntData(app, "clude_app"));
    }

    /** MainActivity.openActivity(activity, tab item) opens MainActivity on the tab item's list. */
    @Test
    public void openWithTabItemShowsItsList() {
        open(new Intent(app, MainActivity.class));
        // A separate MainActivity instance only builds the intent, with main as the caller; the
        // assertions show the path in a and t, s and c arriving as type, sort and category.
        new MainActivity().openActivity(main, "{\"a\":\"/media/category\",\"t\":1,\"s\":2,\"c\":3}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is opened as a fresh activity, which replaces main.
        open(intent);
        assertTrue(fragment() instanceof PostListFragment);
        assertEquals("media-host.example/media/category page 1", last());
        assertEquals("1 2 3", lastPost().params.get("type") + " " + lastPost().params.get("sort") + " " + lastPost().params.get("category"));
        assertEquals(1, rows());
    }

    private void open(Intent intent) {
        // setup and visible run the lifecycle and attach the window so the lists lay out; the wait
        // for rows means each test starts from a loaded first listing.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        later();
        assertTrue(Screen.waitFor(() -> rows() > 0));
    }

    /** Runs the main looper past the lists' 700 ms first-load delay and waits for loading to end. */
    private void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A layout without vLoading counts as finished loading.
        assertTrue(Screen.waitFor(() -> main.findViewById(R.id.vLoading) == null || main.findViewById(R.id.vLoading).getVisibility() != View.VISIBLE));
    }

    /** Waits until the last post request is "host/path page N" and its listing is loaded. */
    private void await(String request) {
        // On timeout the message shows the expected request beside the actual one.
        assertTrue(request + " / " + last(), Screen.waitFor(() -> {
            // Each poll advances the looper 100 ms so posted loads and delays can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return request.equals(last()) && main.findViewById(R.id.vLoading).getVisibility() != View.VISIBLE;
        }));
    }

    private String last() {
        Backend.Request last = lastPost();
        // A request to the feed host's default path with page 2 gives the same string the feed
        // test passes to await.
        return last.host + last.path + " page " + last.params.get("page");
    }

    private static Backend.Request lastPost() {
        Backend.Request last = null;
        // Keeps the latest POST and skips other methods; with no POST it returns null, and last()
        // would then throw.
        for (Backend.Request r : Backend.requests.toArray(new Backend.Request[0]))
            last = r.method.equals("POST") ? r : last;
        return last;
    }

    private int posts() {
        int n = 0;
        for (Backend.Request r : Backend.requests.toArray(new Backend.Request[0]))
            n += r.method.equals("POST") ? 1 : 0;
        return n;
    }

    private Fragment fragment() {
        // The tab fragments are swapped inside frame_main.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    private RecyclerView list() {
        // Finds the first RecyclerView inside the current tab's fragment.
        return find(main.findViewById(R.id.frame_main), RecyclerView.class);
    }

    private int rows() {
        return list().getAdapter().getItemCount();
    }

    /**
     * A pull down from the list's top, as a finger makes it; then the end of the spinner's move,
     * which the platform reports to its circle view from a drawn frame that Robolectric doesn't draw.
     */
    private static void pull(ViewGroup view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag runs from y 10 to 610 in 20 px steps: 30 moves, 600 px in all.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 610; y += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
        // onAnimationEnd is not public, so it is reached through reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Index 1 relies on the circle view being the swipe layout's second child.
        end.invoke(view.getChildAt(1));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself, then its children in order; the first match
        // wins, and null means none.
        if (type.isInstance(view))
            return type.cast(view);
        // The instanceof check in the loop condition stops at once for a view with no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
