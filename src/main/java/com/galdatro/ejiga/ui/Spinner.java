/*
 * Wraps the platform Spinner in a FrameLayout whose child layout depends on direction: the styled
 * boolean attribute dir_rtl, true by default, selects the right-to-left or left-to-right layout,
 * and the inner Spinner is then found in it by id. The public methods pass adapter, selection and
 * listener straight through to that inner Spinner.
 */
package com.galdatro.ejiga.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import com.galdatro.ejiga.R;

public class Spinner extends FrameLayout {
    private android.widget.Spinner spinner;
    /**
     * Read once in init; setRTL changes only this flag and does not re-inflate the layout.
     */
    private boolean isRTL = true;

    public Spinner(Context context) {
        super(context);
        init(context, null, 0);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }


    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // In the layout editor nothing is inflated and spinner stays null, so the delegating
        // methods must not be called there.
        if (this.isInEditMode()) {
            return;
        }
        // Reads dir_rtl from the XML attributes or the given default style, falling back to true
        // when neither sets it.
        final TypedArray styledAttributes = context.obtainStyledAttributes(
                attributeSet, R.styleable.dir, defStyleAttr, 0
        );
        isRTL = styledAttributes.getBoolean(R.styleable.dir_rtl, true);
        styledAttributes.recycle();
        LayoutInflater.from(getContext()).inflate(!isRTL ? R.layout.spinner_layout_ltr : R.layout.spinner_layout_rtl, this);

        spinner = findViewById(R.id.spinner);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }


    public boolean isRTL() {
        return isRTL;
    }

    public void setRTL(boolean RTL) {
        isRTL = RTL;
    }

    public int getSelectedItemPosition(){
        return spinner.getSelectedItemPosition();
    }

    public void setSelection(int position){
        spinner.setSelection(position);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener){
        spinner.setOnItemSelectedListener(onItemSelectedListener);
    }
}
