/*
 * Dialog that lets the user pick one value from the sequence min, min+step, and so on up to max,
 * each shown with an optional postfix. The newInstance factories store the settings as arguments
 * and onCreate reads them back. onCreateView builds the labels with initData and selects the entry
 * for val. When the select button is pressed, it passes the chosen label, with the postfix
 * removed, to the listener and then dismisses.
 */
package com.galdatro;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.galdatro.domain.IDorfak1;
import com.galdatro.ui.NumberPickerView;
import com.galdatro.ui.TextView;
import com.galdatro.utils.UIHelper;

public class NumberPickerFragment extends DialogFragment {
    private int val;
    private static final String ARG_VAL = "ARG_VAL";
    private int min;
    private static final String ARG_MIN = "ARG_MIN";
    private int max;
    private static final String ARG_MAX = "ARG_MAX";
    /**
     * Defaults to 1, because the factories without a step leave the argument out and onCreate also
     * falls back to 1.
     */
    private int step = 1;
    private static final String ARG_STEP = "ARG_STEP";
    private String title = "";
    private static final String ARG_TITLE = "ARG_TITLE";
    private String postfix = "";
    private static final String ARG_POSTFIX = "ARG_POSTFIX";

    private String[] MIN15;
    private IDorfak1 onSelectNumberListener;

    public void setOnSelectNumberListener(IDorfak1 onSelectNumberListener) {
        this.onSelectNumberListener = onSelectNumberListener;
    }

    private String numbers[];

    public static NumberPickerFragment newInstance(int val, int min, int max, String title) {
        NumberPickerFragment fragment = new NumberPickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VAL, val);
        args.putInt(ARG_MIN, min);
        args.putInt(ARG_MAX, max);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public static NumberPickerFragment newInstance(int val, int min, int max, int step, String title) {
        NumberPickerFragment fragment = new NumberPickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VAL, val);
        args.putInt(ARG_MIN, min);
        args.putInt(ARG_MAX, max);
        args.putInt(ARG_STEP, step);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public static NumberPickerFragment newInstance(int val, int min, int max, int step, String title, String postfix) {
        NumberPickerFragment fragment = new NumberPickerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VAL, val);
        args.putInt(ARG_MIN, min);
        args.putInt(ARG_MAX, max);
        args.putInt(ARG_STEP, step);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSTFIX, postfix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            val = getArguments().getInt(ARG_VAL);
            min = getArguments().getInt(ARG_MIN);
            max = getArguments().getInt(ARG_MAX);
            step = getArguments().getInt(ARG_STEP, 1);
            // The title may be null or empty here; either way the title view is hidden in
            // onCreateView.
            title = getArguments().getString(ARG_TITLE, null);
            postfix = getArguments().getString(ARG_POSTFIX, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The labels are rebuilt every time the view is created, and they must exist before the
        // picker is filled and before getVal reads them.
        initData();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        final View view = inflater.inflate(R.layout.fragment_number_picker, container, false);
        final NumberPickerView npVal = view.findViewById(R.id.npVal);
        npVal.setContentTextTypeface(UIHelper.getFace(getActivity()));
        npVal.refreshByNewDisplayedValues(numbers);
        try {
            // setValue receives a position in numbers, not the number itself; any exception it
            // throws is ignored and the picker keeps its default position.
            npVal.setValue(getValIndex(val));
        } catch (Exception e) {

        }
        npVal.setFocusable(true);
        npVal.setFocusableInTouchMode(true);

        view.findViewById(R.id.btnSelect).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onSelectNumberListener != null)
                            onSelectNumberListener.call(getVal(npVal.getValue()));
                        dismiss();
                    }
                });

        TextView txtTitle = view.findViewById(R.id.txtTitle);

        if (TextUtils.isEmpty(title))
            txtTitle.setVisibility(View.GONE);
        else
            txtTitle.setText(title);

        return view;
    }

    // Position of val among the listed numbers, or the first one if val is not listed
    private int getValIndex(int val) {
        // Example with min 0, max 10, step 3 and val 6: i=0 makes index 0, i=3 makes index 1, and
        // i=6 matches and returns 2, the position of "6".
        int index = -1;
        for (int i = min; i <= max; i += step)
            if (i == val)
                return ++index;
            else
                index++;
        return 0;
    }

    private String getVal(int index) {
        // Each label ends with a space plus the postfix, so removing that suffix leaves the number
        // text: "9 min" becomes "9". With an empty postfix every space is removed, so "9 " also
        // becomes "9".
        return numbers[index].replace(" " + postfix, "");
    }

    private void initData() {
        // The size is 1 + floor((max - min) / step), which expects max ≥ min and step > 0. For min
        // 0, max 10 and step 3, that gives 1 + floor(3.33) = 4 entries, 0, 3, 6 and 9, and the
        // loop below fills exactly those.
        numbers = new String[(int) (1 + Math.floor((max - min) / Double.parseDouble("" + step)))];

        for (int i = min, index = 0; i <= max; i += step, index++)
            numbers[index] = String.valueOf(i) + " " + postfix;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Both dimensions follow the content, unlike the full-width DorfakDialogFragment.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
