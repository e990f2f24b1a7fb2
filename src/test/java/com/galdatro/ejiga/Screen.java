package com.galdatro.ejiga;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Test helper: waits on the paused main looper and reads what a view tree shows. */
public class Screen {

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Ten seconds of wall clock. The condition is checked once more after the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks due on the paused main looper, where answers from other threads are
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                // The sleep gives threads off the main looper time to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as failed without a last check.
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Calls a page bridge's method by name, as page script does. */
    public static void call(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            // Matches by name and argument count only, so every overload of that arity is invoked.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Needed when the bridge's class is not public. Invoking a public method through
                // it would otherwise throw IllegalAccessException.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /** The swipe's refresh, as the layout calls it. */
    public static void refresh(View swipe) throws Exception {
        // Reads the layout's private listener field by name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The text view that shows exactly this text, or null. */
    public static TextView find(View view, String text) {
        // contentEquals also matches styled text. The search is depth first and returns the first
        // match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The texts of the visible text views, one a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree. Empty texts add no line.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
