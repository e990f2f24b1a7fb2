/*
 * Builds several custom widgets in a bare activity and checks their measured sizes, digit shaping,
 * typefaces, toast settings, layout direction and visibility. The aspect-ratio views are measured
 * alone through heightAtWidth. The spinners and the media controller are laid out together inside
 * one LinearLayout set as the content view.
 */
package com.galdatro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdatro.R;
import com.galdatro.ejiga.ui.Spinner;
import com.galdatro.ui.UniversalMediaController.UniversalMediaController;
import com.galdatro.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Fixes the width exactly and leaves the height unspecified, so the returned height comes only
     * from the view's own ratio rule.
     */
    private static int heightAtWidth(View view, int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Test
    public void widgetsMeasureShowAndLayOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AspectRatioImageView image = new AspectRatioImageView(activity);
        // With no ratio set, a width of 401 gives 300; at three quarters it would be 300.75, so
        // the fraction is dropped rather than rounded up.
        assertEquals(300, heightAtWidth(image, 401));
        image.setRatio(0.5);
        assertEquals(200, heightAtWidth(image, 400));
        AspectRatioProgressImageView progressImage = new AspectRatioProgressImageView(activity);
        progressImage.setRatio(9.0 / 16);
        // 640 × 9/16 = 360, and 640 divides evenly so no fraction is involved.
        assertEquals(360, heightAtWidth(progressImage, 640));
        progressImage.layout(0, 0, 640, 360);
        // After layout, the first child is measured to the full 360 height of its parent.
        assertEquals(360, progressImage.getChildAt(0).getMeasuredHeight());

        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText("Item 12");
        // CheckBox rewrites ASCII digits as Persian digits and uses the face from UIHelper;
        // EnCheckBox below keeps the digits and uses the sans-serif face.
        assertEquals("Item ۱۲", checkBox.getText().toString());
        assertEquals(UIHelper.getFace(activity), checkBox.getTypeface());
        EnCheckBox enCheckBox = new EnCheckBox(activity);
        enCheckBox.setText("Item 12");
        assertEquals("Item 12", enCheckBox.getText().toString());
        assertEquals(Typeface.SANS_SERIF, enCheckBox.getTypeface());

        DorfakToast.show(activity, "3 new");
        Toast toast = ShadowToast.getLatestToast();
        // The toast shows its text in the R.id.txt view of its own layout, with the same digit
        // rewriting as CheckBox.
        assertEquals("۳ new", ((TextView) toast.getView().findViewById(R.id.txt)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
        // showError takes a string resource and shows the text it resolves to.
        DorfakToast.showError(activity, R.string.download_failed);
        assertEquals(activity.getString(R.string.download_failed), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt)).getText().toString());

        LinearLayout root = new LinearLayout(activity);
        Spinner rtl = new Spinner(activity);
        // Setting the rtl attribute to false gives the spinner's first child a left-to-right
        // direction; without the attribute the child is right-to-left.
        Spinner ltr = new Spinner(activity, Robolectric.buildAttributeSet().addAttribute(com.galdatro.ejiga.R.attr.rtl, "false").build());
        root.addView(rtl);
        root.addView(ltr);
        UniversalMediaController controller = new UniversalMediaController(activity);
        root.addView(controller);
        activity.setContentView(root);
        // Idling lets the content view be laid out so the spinners have their children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.LAYOUT_DIRECTION_RTL, rtl.getChildAt(0).getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_LTR, ltr.getChildAt(0).getLayoutDirection());
        ltr.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"a", "b", "c"}));
        ltr.setSelection(2);
        assertEquals(2, ltr.getSelectedItemPosition());

        controller.permanentShow();
        // Ten seconds of looper time pass after permanentShow with the controller still visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, controller.getVisibility());
        controller.myHide();
        // myHide uses INVISIBLE, so the controller keeps its space in the layout.
        assertEquals(View.INVISIBLE, controller.getVisibility());
    }
}
