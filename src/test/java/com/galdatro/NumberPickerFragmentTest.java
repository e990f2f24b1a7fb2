/*
 * Robolectric tests for NumberPickerFragment. Each test shows the fragment in a fresh activity,
 * reads the NumberPickerView's labels and selected index, changes the index, presses the select
 * button, then checks the string the listener received and that the dialog closed.
 */
package com.galdatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galdatro.ejiga.Screen;
import com.galdatro.ui.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerFragmentTest {
    /**
     * Collects every value the listener gets during one test, so the second show's choice is at
     * index 1.
     */
    private final List<Object> chosen = new ArrayList<>();
    private NumberPickerFragment fragment;

    private NumberPickerView show(NumberPickerFragment picker) {
        fragment = picker;
        picker.setOnSelectNumberListener(chosen::add);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        picker.show(activity.getSupportFragmentManager(), null);
        // Idling the main looper runs the pending fragment transaction; before that, getView would
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.getView().findViewById(R.id.npVal);
    }

    private void select() {
        fragment.getView().findViewById(R.id.btnSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsStepsWithPostfixAndHandsOnTheChoice() {
        // From 0 to 20 in steps of 5 there are five labels with the postfix appended, and the
        // start value 10 sits at index 2; index 3 is then handed on as the string 15.
        NumberPickerView picker = show(NumberPickerFragment.newInstance(10, 0, 20, 5, "Minutes", "min"));
        assertTrue(Screen.text(fragment.getView()).startsWith("Minutes\n"));
        assertArrayEquals(new String[]{"0 min", "5 min", "10 min", "15 min", "20 min"}, picker.getDisplayedValues());
        assertEquals(2, picker.getValue());
        picker.setValue(3);
        select();
        assertEquals("15", chosen.get(0));
        // Selecting also dismisses the dialog.
        assertFalse(fragment.isAdded());
    }

    @Test
    public void listEndsAtMaxAndUnlistedValueStartsAtFirst() {
        NumberPickerView picker = show(NumberPickerFragment.newInstance(4, 1, 10, 3, null));
        // From 1 in steps of 3 the labels stop exactly at max 10; with no postfix each label still
        // ends in a space.
        assertArrayEquals(new String[]{"1 ", "4 ", "7 ", "10 "}, picker.getDisplayedValues());
        assertEquals(1, picker.getValue());
        // A null title hides the title view entirely.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.txtTitle).getVisibility());
        picker.setValue(3);
        select();
        assertEquals("10", chosen.get(0));

        // 7 is not on the 0, 4, 8 grid, so the picker starts at index 0; max 9 is never reached
        // and the list ends at 8.
        picker = show(NumberPickerFragment.newInstance(7, 0, 9, 4, "t"));
        assertArrayEquals(new String[]{"0 ", "4 ", "8 "}, picker.getDisplayedValues());
        assertEquals(0, picker.getValue());
        select();
        assertEquals("0", chosen.get(1));
    }
}
