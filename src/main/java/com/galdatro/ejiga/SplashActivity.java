/*
 * Fades in the logo, then makes sure the phone-state and external-storage permissions are granted
 * before contacting the server. When either is missing, an explanatory dialog comes first and the
 * system request follows only on Yes. Once granted, loadApp posts the token and app version to
 * "/loadApp" and acts on the decoded reply: it shows messages, stops on an update prompt or access
 * denial, stores categories, and otherwise opens the main screen and closes itself. A network or
 * parse failure brings up a dialog that offers retry or cancel.
 */
package com.galdatro.ejiga;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.domain.LoadApplication;
import com.galdatro.ejiga.config.AppSetting;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.materialdialog.MaterialDialog;
import com.galdatro.utils.LogHelper;
import com.galdatro.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends DorfakActivity {
    /**
     * Matched in onRequestPermissionsResult to pick out this screen's own request.
     */
    private static final int PERMISSION_REQUEST_CODE = 6548;
    ImageView imgLogo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imgLogo = findViewById(R.id.imgLogo);
        setAnim();

    }

    private void setAnim() {
        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        imgLogo.startAnimation(myFadeInAnimation); //Set animation to your ImageView
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The permission check starts only after the fade-in has finished.
                requestPermission();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SplashActivity.PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean isAllow = true;
                // Below Marshmallow the results are not inspected, so isAllow stays true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A single refused permission is enough to close the screen.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                            isAllow = false;
                    }
                }
                if (!isAllow) {
                    finish();
                } else {
                    loadApp();
                }
            } else {
                // An interrupted request comes back empty and counts as refused.
                finish();
            }
        }
    }

    private void loadApp() {


        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that cannot be parsed throws here and falls through to the retry
                    // dialog.
                    LoadApplication mainHolder = new LoadApplication(getApplicationContext(), response);
                    // Info and error messages are shown, and the flow goes on. An invalid token
                    // also logs the user out before going on. A new-version message shows the
                    // update prompt and returns without opening the main screen.
                    switch (mainHolder.getMessageType()) {
                        case LoadApplication.MESSAGE_TYPE_INFO:
                            showMessage(mainHolder.getMessage());
                            break;
                        case LoadApplication.MESSAGE_TYPE_NEW_VERSION:
                            showNewVersion(mainHolder.getMessage(), AppSetting.MARKET_TYPE);
                            return;
                        case LoadApplication.MESSAGE_TYPE_ERROR:
                            showErrorMessage(mainHolder.getMessage());
                            break;
                        case LoadApplication.MESSAGE_TYPE_INVALID_TOKEN:
                            showErrorMessage(mainHolder.getMessage());
                            Persistence.logout(SplashActivity.this.getApplicationContext());
                            break;


                    }
                    // A value of 1 closes the splash without opening the main screen.
                    if (mainHolder.getAccessDenied() == 1) {
                        finish();
                        return;

                    }
                    JSONObject jsonObj;
                    // Categories are stored only when the reply carries data with a "c" entry.
                    if (mainHolder.getData() != null) {
                        jsonObj = new JSONObject(mainHolder.getData());
                        if (jsonObj.has("c")) {
                            Persistence.setCategories(SplashActivity.this, jsonObj.getString("c"));
                        }


                    }
                    // Finishing right after the launch keeps the splash off the back stack.
                    new MainActivity().openActivity(SplashActivity.this);
                    finish();
                } catch (Exception e) {
                    getDataError();
                    LogHelper.d("/loadApp :" + e.toString());
                }
            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                getDataError();
                LogHelper.d("/loadApp :" + error.toString());
            }
        };
        // The installed version code is posted so the server can answer with a new-version
        // message.
        int versionCode = Utils.getAppVersion(this);
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(getApplicationContext()));
        params.put("version", versionCode + "");

        new RequestHelper("https://app.example").post(this, "/loadApp", responseListener, params);

    }

    /**
     * Retry closes the dialog and posts "/loadApp" again; cancel closes the splash.
     */
    private void getDataError() {
        final MaterialDialog mat = new MaterialDialog(this);
        mat.setNegativeButton(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mat.dismiss();
                loadApp();

            }
        });
        mat.setThirdButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mat.setMessage(R.string.errorConnection).show();
    }

    private void requestPermission() {
        // Both permissions must already be granted to skip the dialog.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadApp();
        } else {
            final MaterialDialog mat = new MaterialDialog(this);
            mat.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mat.dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The system's answer comes back through onRequestPermissionsResult with
                        // PERMISSION_REQUEST_CODE.
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, SplashActivity.PERMISSION_REQUEST_CODE);
                    }
                }
            }).setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the splash, so the app does not start without these
                    // permissions.
                    finish();
                }
            }).setMessage(R.string.permission_message).show();
        }
    }

    public void openActivity(Activity activity) {

        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
    }

}
