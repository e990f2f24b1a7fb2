/*
 * Adds a show with a zero timeout that also forces the view visible, and a hide that also sets it
 * invisible, so the view's visibility follows these two calls.
 */
package com.galdatro.ui.UniversalMediaController;

import android.content.Context;
import android.util.AttributeSet;

public class UniversalMediaController extends com.universalvideoview.UniversalMediaController {

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UniversalMediaController(Context context) {
        super(context);
    }

    public void permanentShow() {
        super.show(0);
        super.setVisibility(VISIBLE);
    }

    public void myHide() {
        super.hide();
        super.setVisibility(INVISIBLE);
    }
}
