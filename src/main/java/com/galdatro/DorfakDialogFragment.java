/*
 * Base dialog fragment that styles its window with an animation, a transparent background, no
 * title and full width, and forwards messages and progress calls to the hosting DorfakActivity.
 * onCreate caches that host and the EXTRA_DATA string argument, and every forwarding method skips
 * silently when no host was cached. A subclass that calls initToolbar with its view gets a toolbar
 * whose back arrow dismisses the dialog.
 */
package com.galdatro;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.galdatro.domain.IDorfak1;
import com.galdatro.domain.IDorfak2;

public class DorfakDialogFragment extends DialogFragment {
    public static final String EXTRA_DATA = "EXTRA_DATA";
    protected String data = null;
    public DorfakActivity dorfakActivity;
    private TextView txtToolbar;
    /**
     * Callbacks set from outside through the setters; they are protected so subclasses can invoke
     * them.
     */
    protected IDorfak1 iDorfak1;

    public void setiDorfak1(IDorfak1 callBack1) {
        iDorfak1 = callBack1;
    }

    protected IDorfak2 iDorfak2;

    public void setiDorfak2(IDorfak2 callBack2) {
        iDorfak2 = callBack2;
    }

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a DorfakActivity; if getActivity() returns null here,
        // every forwarding method below becomes a no-op.
        dorfakActivity = (DorfakActivity) getActivity();
        if (getArguments() != null)
            data = getArguments().getString(EXTRA_DATA);
    }

    public void setTitle(CharSequence title) {
        // Same lazy lookup as the activity's setTitle, so toolbar must already be set.
        if (txtToolbar == null)
            txtToolbar = toolbar.findViewById(R.id.txtToolbar);
        txtToolbar.setText(title);
    }

    public void initToolbar(String title, View view, int toolbarId) {
        this.toolbar = view.findViewById(toolbarId);
        if (this.toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
            txtToolbar = this.toolbar.findViewById(R.id.txtToolbar);
            txtToolbar.setText(title);
            this.toolbar.setNavigationIcon(R.drawable.ic_arrow_left_24dp);
            this.toolbar.setTitle("");
            // Back-arrow taps dismiss the dialog directly instead of reaching the activity's home
            // handling.
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style goes into the window attributes before the dialog is shown, and the
        // transparent background lets the layout's own background and shape show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to be called before the window's content is set, which is why it is
        // done here rather than after the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showMessage(String msg) {
        if (dorfakActivity != null)
            dorfakActivity.showMessage(msg);
    }

    public void showMessage(int msg) {
        if (dorfakActivity != null)
            dorfakActivity.showMessage(msg);
    }

    public void showErrorMessage(String msg) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(msg);
    }

    public void showErrorMessage(int msg) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(msg);
    }

    public void showErrorMessage(Exception exception) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(exception);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            dismiss();
        }

        return super.onOptionsItemSelected(item);
    }

    public void hideProgress() {
        if (dorfakActivity != null)
            dorfakActivity.hideProgress();
    }

    public void showProgress() {
        if (dorfakActivity != null)
            dorfakActivity.showProgress();
    }

    public void showProgress(String msg) {
        if (dorfakActivity != null)
            dorfakActivity.showProgress(msg);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is widened to the screen only once the dialog exists in onStart, while the
            // height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
