/*
 * Drives the main activity's feed against the local test backend under Robolectric and checks
 * which list request each spinner choice, scroll or refresh sends and what the list then shows.
 * Each test starts from a reset backend with the categories already stored, and setUp waits until
 * the first request (page 1 of the all/all/all/newest path) has finished. Requests are read back
 * from the backend's log: the latest POST gives the path and page, and the number of POSTs shows
 * whether paging went on. The await helper runs the main looper in 100 ms steps until the expected
 * request is the latest one and the loading view is hidden.
 */
package com.galdatro.ejiga.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galdatro.ejiga.MainActivity;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.Screen;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.ejiga.domain.Media;
import com.galdatro.ejiga.ui.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        // Stores the backend's category list before the activity is built, so the list is already
        // stored when the activity starts.
        Persistence.setCategories(app, Backend.data.getJSONArray("categories").toString());
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so the views are laid out and the list can scroll.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Waiting here means each test body starts only after the first page has loaded, so its
        // own requests follow that one in the log.
        await("/source-all/category-all/type-all/sort-newest/ 1");
    }

    /** Each spinner position maps to its path segment, in the order of its array; every change asks page 1. */
    @Test
    public void pathFollowsSpinnerPositions() {
        // Each row is a spinner id and the position to select. Each row changes only one spinner,
        // so each path keeps the segments set by earlier rows; for example, category position 3
        // after source position 2 gives source-web with category-3.
        int[][] picks = {{R.id.spSource, 1}, {R.id.spSource, 2}, {R.id.spCategory, 3}, {R.id.spType, 1}, {R.id.spType, 2},
                {R.id.spType, 3}, {R.id.spType, 4}, {R.id.spSort, 0}, {R.id.spSort, 2}, {R.id.spSort, 3}};
        String[] paths = {"/source-instagram/category-all/type-all/sort-newest/", "/source-web/category-all/type-all/sort-newest/",
                "/source-web/category-3/type-all/sort-newest/", "/source-web/category-3/type-video/sort-newest/",
                "/source-web/category-3/type-slide/sort-newest/", "/source-web/category-3/type-image/sort-newest/",
                "/source-web/category-3/type-text/sort-newest/", "/source-web/category-3/type-text/sort-rand/",
                "/source-web/category-3/type-text/sort-oldest/", "/source-web/category-3/type-text/sort-mostvisited/"};
        // Picks and paths are matched by index, and each selection must produce the path at the
        // same index with page 1.
        for (int i = 0; i < picks.length; i++) {
            ((Spinner) main.findViewById(picks[i][0])).setSelection(picks[i][1]);
            await(paths[i] + " 1");
        }
    }

    /** Paging stops after an empty page; an empty first page shows the empty view; a failure shows the error toast. */
    @Test
    public void pagingStopsEmptyViewAndFailure() throws Exception {
        RecyclerView list = main.findViewById(R.id.rvMain);
        // Scrolling far past the end asks for the next page, so pages 2, 3 and 4 are expected in
        // turn.
        for (int page = 2; page <= 4; page++) {
            list.scrollBy(0, 10000);
            await("/source-all/category-all/type-all/sort-newest/ " + page);
        }
        // This is the POST count after page 4; comparing it at the end shows that no further page
        // was asked for.
        int requests = posts();
        list.scrollBy(0, -500);
        // Scrolling up and then down again reaches the end once more, which would send another
        // page request if paging had not stopped.
        list.scrollBy(0, 10000);
        await("/source-all/category-all/type-all/sort-newest/ 4");
        // The list keeps the 25 items of the loaded pages, and the POST count is unchanged.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(requests, posts());

        // With an empty posts array, the next page 1 comes back empty, so the empty view should
        // show.
        Backend.data.put("posts", new JSONArray());
        ((Spinner) main.findViewById(R.id.spSort)).setSelection(2);
        await("/source-all/category-all/type-all/sort-oldest/ 1");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyList).getVisibility());

        // With the posts key removed, the backend reply is expected to end in the error toast.
        Backend.data.remove("posts");
        ((Spinner) main.findViewById(R.id.spSort)).setSelection(3);
        await("/source-all/category-all/type-all/sort-mostvisited/ 1");
        // The expected toast text ends with a newline because Screen.text returns the toast's text
        // that way.
        assertEquals(main.getString(R.string.error_happend) + "\n", Screen.text(ShadowToast.getLatestToast().getView()));
    }

    /** A pull to refresh while a later page loads drops that page and lists page 1 again. */
    @Test
    public void aRefreshDuringALoadListsPageOneAgain() throws Exception {
        RecyclerView list = main.findViewById(R.id.rvMain);
        // This scroll starts a page-2 load, and the refresh arrives while that load is still
        // running.
        list.scrollBy(0, 10000);
        Screen.refresh(main.findViewById(R.id.swipe_container));
        await("/source-all/category-all/type-all/sort-newest/ 1");
        // Only the 10 items of page 1 remain, so the page-2 result was not appended after the
        // refresh.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** A post written to its JSON and read back keeps each field. */
    @Test
    public void aPostKeepsItsFieldsThroughItsJson() throws Exception {
        JSONObject in = new JSONObject("{\"i\":7,\"siu\":\"https://media-host.example/u.png\",\"su\":101,\"ia\":1,\"if\":1,\"ie\":1,"
                + "\"sim\":\"https://media-host.example/s.png\",\"spd\":\"2024/03/18\",\"mc\":\"m7\",\"sn\":\"سایت\",\"se\":\"site\"}");
        // The post is built from the input, written to JSON, rebuilt and written again, so a field
        // lost in either direction fails the test.
        JSONObject out = new Media(new Media(in.toString()).getJsonObject().toString()).getJsonObject();
        // Only the input's keys are compared, so extra keys in the output do not fail the test.
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, in.get(key), out.get(key));
        }
    }

    /** Waits until the last request is "path page" and the feed is no longer loading. */
    private void await(String request) {
        // The request string is the assertion message, so a timeout names the request that never
        // arrived.
        assertTrue(request, Screen.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Both conditions are needed because the request can be logged before its response has
            // been shown.
            return request.equals(last()) && main.findViewById(R.id.vLoading).getVisibility() != View.VISIBLE;
        }));
    }

    private static String last() {
        String last = null;
        // The log is copied to an array before the loop, so the loop reads a fixed snapshot.
        for (Backend.Request r : Backend.requests.toArray(new Backend.Request[0]))
            last = r.method.equals("POST") ? r.path + " " + r.params.get("page") : last;
        return last;
    }

    /**
     * Counts the POST requests in the backend log, which are the requests last() reads as feed
     * pages.
     */
    private static int posts() {
        int n = 0;
        for (Backend.Request r : Backend.requests.toArray(new Backend.Request[0]))
            n += r.method.equals("POST") ? 1 : 0;
        return n;
    }
}
