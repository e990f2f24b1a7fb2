/*
 * Drives Utils.scoreConfirm through its exit counting and its rating dialog. Each exit builds a
 * fresh DorfakActivity, but the counter "clude_app" and the score-market state persist between
 * activities, so every step depends on the ones before it.
 */
package com.galdatro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdatro.DorfakActivity;
import com.galdatro.R;
import com.galdatro.data.DorfakPersistence;
import com.galdatro.domain.Market;
import com.galdatro.ejiga.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreConfirmTest {

    /** scoreConfirm: exits are counted and close; from a count of 5 it asks; never, later and rated are stored. */
    @Test
    public void scoreConfirmCountsAsksAndStoresAnswer() {
        // The first five exits only raise the counter from 1 to 5 and finish the activity without
        // a dialog.
        for (int i = 1; i <= 5; i++) {
            DorfakActivity activity = exit();
            assertTrue(activity.isFinishing());
            assertEquals(i, DorfakPersistence.getIntData(activity, "clude_app"));
        }
        assertNull(ShadowDialog.getLatestDialog());

        // With the count at 5, the sixth exit shows the dialog and keeps the activity open until
        // it is answered.
        DorfakActivity activity = exit();
        assertFalse(activity.isFinishing());
        answer(activity, R.string.score_next);
        // Answering later stores 2 and finishes the activity; a state of 2 lets the next exit ask
        // again, as the following step shows.
        assertEquals(2, DorfakPersistence.getScoreMarket(activity));
        assertTrue(activity.isFinishing());

        activity = exit();
        answer(activity, R.string.score_no);
        // Answering never stores 1, and after that the next exit finishes with no dialog.
        assertEquals(1, DorfakPersistence.getScoreMarket(activity));
        assertTrue(activity.isFinishing());
        assertTrue(exit().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // Setting the state back to 2 reopens the question so the yes path can be tested.
        DorfakPersistence.setScoreMarket(activity, 2);
        activity = exit();
        answer(activity, R.string.score_yes);
        assertEquals(3, DorfakPersistence.getScoreMarket(activity));
        // Answering yes stores 3 and opens the store's details URI for this package.
        assertEquals("bazaar://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        assertTrue(exit().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // The counter is still 5 after all these exits, so it stops growing once it reaches 5.
        assertEquals(5, DorfakPersistence.getIntData(activity, "clude_app"));
    }

    private static DorfakActivity exit() {
        // Clearing the dialog record keeps getLatestDialog on this exit's dialog only.
        ShadowDialog.reset();
        DorfakActivity activity = Robolectric.buildActivity(DorfakActivity.class).setup().get();
        Utils.scoreConfirm(activity, Market.Bazar);
        return activity;
    }

    private static void answer(DorfakActivity activity, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screen.text(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.score_fragment)));
        click(dialog.getWindow().getDecorView(), activity.getString(button));
    }

    /**
     * A depth-first walk of the view tree that clicks every TextView whose text equals the given
     * string; buttons match too, since they extend TextView.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            view.performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            click(((ViewGroup) view).getChildAt(i), text);
    }
}
