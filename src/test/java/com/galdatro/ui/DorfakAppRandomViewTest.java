/*
 * Checks the card that shows one app taken from the list saved through DorfakPersistence. The card
 * alternates the app's two descriptions every five seconds, opens a store page or link when
 * tapped, and reports each tap to the backend. card() stores the apps before the view is created,
 * then attaches the view and lets its posted work run, so every check sees the stored list already
 * bound.
 */
package com.galdatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galdatro.R;
import com.galdatro.data.DorfakPersistence;
import com.galdatro.domain.App;
import com.galdatro.domain.Market;
import com.galdatro.ejiga.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Predicate;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DorfakAppRandomViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each argument is one app as JSON; calling with no arguments stores an empty list.
     */
    private DorfakAppRandomView card(String... apps) throws Exception {
        ArrayList<App> stored = new ArrayList<>();
        for (String app : apps)
            stored.add(new App(app));
        DorfakPersistence.setDorfakApps(activity, stored);
        DorfakAppRandomView view = new DorfakAppRandomView(activity);
        view.setMarket(Market.Bazar);
        activity.setContentView(view);
        // Idling lets the view's posted work, such as binding the first app, run before its text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private String tap(DorfakAppRandomView view) {
        // The tap goes to the card itself, R.id.cvItem, and the URI it opened is read back from
        // the started intent.
        view.findViewById(R.id.cvItem).performClick();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsStoredAppAndTapOpensStoreAndLogs() throws Exception {
        Backend.start();
        Backend.reset();
        DorfakAppRandomView view = card("{\"i\":1,\"p\":\"com.galdatro.jadval\",\"n\":\"Jadval\",\"d1\":\"first\",\"d2\":\"second\",\"dt\":1}");
        assertEquals("Jadval\nfirst\n", Screen.text(view));
        // Five seconds later d2 replaces d1, and five more bring d1 back, so the text cycles
        // between exactly the two descriptions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Jadval\nsecond\n", Screen.text(view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Jadval\nfirst\n", Screen.text(view));

        assertEquals("market://details?id=com.galdatro.jadval", tap(view));
        // The log is sent in the background, so the test polls the recorded requests instead of
        // reading them once.
        Predicate<Backend.Request> logged = r -> r.path.equals("/saveLog") && "com.galdatro.jadval".equals(r.params.get("description"));
        assertTrue(Screen.waitFor(() -> Backend.requests.stream().anyMatch(logged)));
        Map<String, String> log = Backend.requests.stream().filter(logged).findFirst().get().params;
        assertEquals("DARV", log.get("type"));
        assertEquals("ejiga", log.get("app"));
        assertEquals("Bazar", log.get("market"));

        // Removed from its screen, the card stops rotating after the pending turn.
        activity.setContentView(new View(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The text is captured only after that pending turn has run, then it must stay the same
        // for another five seconds.
        String shown = Screen.text(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, Screen.text(view));
    }

    @Test
    public void urlAppOpensItsLinkAndNoAppHidesTheCard() throws Exception {
        DorfakAppRandomView view = card("{\"i\":2,\"p\":\"com.galdatro.ghoran\",\"n\":\"Ghoran\",\"d\":\"http://vendor.example/apps/ghoran\",\"dt\":2}");
        // With Market.Bazar the app's own d link is opened; after the market is switched, the page
        // is built from the package name instead.
        assertEquals("http://vendor.example/apps/ghoran", tap(view));
        view.setMarket(Market.Myket);
        assertEquals("http://myket.ir/app/com.galdatro.ghoran", tap(view));
        // An empty stored list leaves nothing to show, so the card is hidden with GONE rather than
        // left blank.
        assertEquals(View.GONE, card().findViewById(R.id.cvItem).getVisibility());
    }
}
