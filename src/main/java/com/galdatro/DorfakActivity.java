/*
 * Base activity that gives screens a custom toolbar title, one shared progress dialog, toast-style
 * messages, an update prompt and fixed enter and exit animations. initToolbar must run after the
 * layout is set so that setTitle has a toolbar to search, and the toolbar's back arrow is handled
 * in onOptionsItemSelected by finishing. showProgress and hideProgress pair up through one static
 * field. Every startActivity, startActivityForResult and finish call passes through the overrides
 * here, so the matching transition is applied right after the framework call.
 */
package com.galdatro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.galdatro.domain.Market;
import com.galdatro.ui.DorfakToast;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.ui.progress.ProgressDialogFragment;
import com.galdatro.utils.ErrorHandler;
import com.galdatro.utils.Utils;

import java.io.IOException;

import org.json.JSONException;

public class DorfakActivity extends AppCompatActivity {
    /**
     * Cached title view inside the toolbar, filled by initToolbar or on demand by setTitle.
     */
    private TextView txtToolbar;

    public Toolbar toolbar;

    /**
     * Static, so it is shared by every instance: while one activity has a progress dialog recorded
     * here, showProgress on any other instance does nothing until hideProgress clears it.
     */
    public static ProgressDialogFragment progressDialogFragment;

    /**
     * Does not call super, so nothing is written into outState and the framework gets no saved
     * view or fragment state from this class.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The default handler is process-wide, so each activity created replaces it with an
        // ErrorHandler built from itself; it is installed only after super.onCreate has run.
        Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(this));
    }

    @Override
    public void setTitle(CharSequence title) {
        // When the cached view is still null the lookup goes through toolbar, so toolbar must
        // already be set, normally by initToolbar.
        if (txtToolbar == null)
            txtToolbar = toolbar.findViewById(R.id.txtToolbar);
        txtToolbar.setText(title);
    }

    public void initToolbar(String title, int toolbarId) {
        this.toolbar = findViewById(toolbarId);
        // If the layout has no view with toolbarId, nothing is set up and the title is not shown.
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
            txtToolbar = this.toolbar.findViewById(R.id.txtToolbar);
            txtToolbar.setText(title);
            // Both the activity title and the toolbar's own title are blanked so that only the
            // txtToolbar text appears.
            super.setTitle("");
            this.toolbar.setTitle("");
            this.toolbar.setNavigationIcon(R.drawable.ic_arrow_left_24dp);
        }
    }

    public void initToolbar(int title, int toolbarId) {
        this.initToolbar(this.getString(title), toolbarId);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The navigation icon set in initToolbar arrives as android.R.id.home; the item is still
        // passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void hideProgress() {
        try {
            if (progressDialogFragment != null) {
                // Allows state loss, so a dismiss after the state is saved still clears the field;
                // any other exception is swallowed and leaves the field set.
                progressDialogFragment.dismissAllowingStateLoss();
                progressDialogFragment = null;
            }
        } catch (Exception ex) {
        }
    }

    public void showProgress() {
        // Skips when a dialog is already recorded, so repeated calls show only one dialog; the
        // message variant below follows the same rule.
        if (progressDialogFragment == null) {
            // The field is set before show(), and cleared again if show throws.
            progressDialogFragment = new ProgressDialogFragment();
            try {
                progressDialogFragment
                        .show(getSupportFragmentManager(), null);
            } catch (Exception e) {
                progressDialogFragment = null;
            }
        }
    }

    public void showProgress(String msg) {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment
                    .newInstance(msg);
            try {
                progressDialogFragment
                        .show(getSupportFragmentManager(), null);
            } catch (Exception e) {
                progressDialogFragment = null;
            }
        }
    }

    public void showMessage(String msg) {
        DorfakToast.show(this, msg);
    }

    public void showMessage(int text) {
        DorfakToast.show(this,
                text);
    }

    /**
     * Shows link as the dialog message; both buttons end this activity, and the yes button first
     * tries to open the store page.
     */
    public void showNewVersion(final String link, Market market) {

        MaterialDialog dialog = new MaterialDialog(DorfakActivity.this);
        dialog.setNegativeButton(R.string.yes, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String packageName = getPackageName();

                try {

                    // Opens this package's page in the given market; if no app handles that link,
                    // falls back to the generic market URI; if nothing handles that either, no
                    // store opens.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(Utils.getOpenAppLink(packageName, market))));

                } catch (ActivityNotFoundException error) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException marketError) {
                    }
                }
                finish();
            }
        });

        dialog.setThirdButton(R.string.no, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.setMessage(link)
                .setTitle(R.string.new_version)
                .show();
    }

    public void showErrorMessage(String msg) {
        DorfakToast.showError(this, msg);
    }

    public void showErrorMessage(Exception exception) {
        // Maps the exception type to a string resource: JSON parse errors first, then IO and
        // Volley no-connection or timeout errors as connection errors, and anything else as a
        // generic error.
        if (exception instanceof JSONException)
            showErrorMessage(R.string.errorJSONException);
        else if (exception instanceof IOException || exception instanceof NoConnectionError
                || exception instanceof TimeoutError) {
            showErrorMessage(R.string.errorConnection);
        } else {
            showErrorMessage(R.string.error_happend);
        }
    }

    public void showErrorMessage(int text) {
        DorfakToast.showError(this,
                text);
    }

    @Override
    public void finish() {
        // The transition override must follow super.finish() so it applies to the transition that
        // finish starts; startActivity and startActivityForResult below use the same order.
        super.finish();
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransitionEnter();
    }

    /**
     * Overrides the pending Activity transition by performing the "Enter"
     * animation.
     */
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.activity_enter_anim, R.anim.activity_exit_anim);
    }

    /**
     * Overrides the pending Activity transition by performing the "Exit"
     * animation.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.activity_enter_anim2, R.anim.activity_exit_anim2);
    }

}
