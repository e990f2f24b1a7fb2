package com.galdatro.ejiga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galdatro.DorfakActivity;
import com.galdatro.utils.Utils;

/**
 * The about screen: app name and version under a toolbar with a back arrow.
 */
public class AboutActivity extends DorfakActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolbar(R.string.about_title, R.id.toolbar);

        TextView tvAboutName = findViewById(R.id.tvAboutName);
        TextView tvAboutVersion = findViewById(R.id.tvAboutVersion);
        tvAboutName.setText(R.string.app_name);

        // The app version fills the about_version_x format string.
        tvAboutVersion.setText(getString(R.string.about_version_x, Utils.getAppVersion(this)));
    }

    /*
    open this activity from outside this class
   */
    public void openActivity(Activity activity) {
        // Only the given activity is used and this instance's state plays no part, so any instance
        // can open the screen.
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}
