/*
 * Presents an account screen with five tabbed panels (profile details, password change, login,
 * registration and one more) plus buttons for rating, other products, sharing, about and contact.
 * Login, register, profile save and password change each validate their fields, post a form
 * through RequestHelper and, on a successful DorfakResponse, copy the returned profile values into
 * Persistence. The stored login state decides at creation which tab set is shown, and showProfile
 * switches between the two sets after login or logout. Tab switches go through selTab, which
 * collapses the open panel and then expands the new one using the shared mAnimator field.
 */
package com.galdatro.ejiga.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.galdatro.DorfakActivity;
import com.galdatro.DorfakFragment;
import com.galdatro.domain.Market;
import com.galdatro.ejiga.AboutActivity;
import com.galdatro.ejiga.OpenModalActivity;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.config.AppSetting;
import com.galdatro.ejiga.data.Persistence;
import com.galdatro.infrastructure.DorfakResponse;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.EditText;
import com.galdatro.ui.RippleView;
import com.galdatro.utils.LogHelper;
import com.galdatro.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The fragment is the click listener for every button it wires up, so onClick dispatches on the
 * view id: tab buttons go to selTab and action buttons go to the request or navigation code.
 */
public class ProfileFragment extends DorfakFragment implements View.OnClickListener {
    /**
     * The five tab buttons here (btnInfo, btnChangePass, btnLogin, btnRegister, btnEjiga) are the
     * ones selTab restyles; the rest trigger actions.
     */
    private RippleView btnInfo, btnChangePass, btnLogin, btnRegister, btnSaveInfo, btnLogout,
            btnSavePass, btnSaveLogin, btnSaveRegister, btnScore, btnProducts, btnShare
            , btnAbout, btnContactus, btnEjiga;
    /**
     * One scroll panel per tab; selTab opens the target panel only after collapsing whichever
     * other panel is visible.
     */
    private ScrollView svInfo, svChangePass, svLogin, svRegister, svEjiga;
    /**
     * Holds the expand animation for the panel being opened. It is assigned inside a pre-draw
     * listener set up in selTab, and expand starts it when the old panel's collapse ends.
     */
    private ValueAnimator mAnimator;
    private EditText txtName, txtMob, txtEmail, txtCurrentPass, txtNewPass, txtConfirmPass,
            txtMobLogin, txtPassLogin, txtNameRegister, txtMobRegister, txtPassRegister;
    // The prefixes the phone rule accepts before the number's leading 9.
    private static final String MOB_PREFIX = "^(?:0098|\\+98|0)";


    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment machinery adds the
        // returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        btnInfo = view.findViewById(R.id.btnInfo);
        btnChangePass = view.findViewById(R.id.btnChangePass);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnRegister = view.findViewById(R.id.btnRegister);
        btnEjiga = view.findViewById(R.id.btnEjiga);

        svInfo = view.findViewById(R.id.svInfo);
        svChangePass = view.findViewById(R.id.svChangePass);
        svLogin = view.findViewById(R.id.svLogin);
        svRegister = view.findViewById(R.id.svRegister);
        svEjiga = view.findViewById(R.id.svEjiga);

        txtName = view.findViewById(R.id.txtName);
        txtMob = view.findViewById(R.id.txtMob);
        txtEmail = view.findViewById(R.id.txtEmail);
        btnSaveInfo = view.findViewById(R.id.btnSaveInfo);
        btnLogout = view.findViewById(R.id.btnLogout);
        btnSaveInfo.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        txtCurrentPass = view.findViewById(R.id.txtCurrentPass);
        txtNewPass = view.findViewById(R.id.txtNewPass);
        txtConfirmPass = view.findViewById(R.id.txtConfirmPass);
        btnSavePass = view.findViewById(R.id.btnSavePass);
        btnSavePass.setOnClickListener(this);

        txtMobLogin = view.findViewById(R.id.txtMobLogin);
        txtPassLogin = view.findViewById(R.id.txtPassLogin);
        btnSaveLogin = view.findViewById(R.id.btnSaveLogin);
        btnSaveLogin.setOnClickListener(this);

        txtNameRegister = view.findViewById(R.id.txtNameRegister);
        txtMobRegister = view.findViewById(R.id.txtMobRegister);
        txtPassRegister = view.findViewById(R.id.txtPassRegister);
        btnSaveRegister = view.findViewById(R.id.btnSaveRegister);
        btnSaveRegister.setOnClickListener(this);

        btnScore = view.findViewById(R.id.btnScore);
        btnProducts = view.findViewById(R.id.btnProducts);
        btnShare = view.findViewById(R.id.btnShare);
        btnAbout = view.findViewById(R.id.btnAbout);
        btnContactus = view.findViewById(R.id.btnContactus);
        btnScore.setOnClickListener(this);
        btnProducts.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnContactus.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnChangePass.setOnClickListener(this);
        btnEjiga.setOnClickListener(this);

        // Chooses the starting tab set from the stored login state. showProfile runs selTab first,
        // which only animates if another panel is already visible, so the chosen panel is then
        // made visible directly so it shows even when no animation ran.
        if (Persistence.isLogin(getActivity())) {
            showProfile(true);
            svInfo.setVisibility(View.VISIBLE);
        } else {
            showProfile(false);
            svLogin.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * With true, the login and register tabs are hidden, the info and password tabs are shown, the
     * info tab is selected and its three fields are refilled from Persistence. With false, the
     * opposite tab pair is shown and the login tab is selected. Login, registration and logout
     * call this so the visible tabs match whether a session is stored.
     */
    private void showProfile(boolean isProfile) {
        if (isProfile) {
            btnLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            btnInfo.setVisibility(View.VISIBLE);
            btnChangePass.setVisibility(View.VISIBLE);
            selTab(btnInfo, svInfo);
            txtName.setText(Persistence.getName(getActivity()));
            txtMob.setText(Persistence.getMob(getActivity()));
            txtEmail.setText(Persistence.getEmail(getActivity()));
        } else {
            btnLogin.setVisibility(View.VISIBLE);
            btnRegister.setVisibility(View.VISIBLE);
            btnInfo.setVisibility(View.GONE);
            btnChangePass.setVisibility(View.GONE);
            selTab(btnLogin, svLogin);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id handled here belongs to a view registered in onCreateView; any other id falls
        // through without effect.
        switch (v.getId()) {
            case R.id.btnSaveInfo:
                saveInfo();
                break;
            case R.id.btnSavePass:
                changePass();
                break;
            case R.id.btnSaveLogin:
                login();
                break;
            case R.id.btnLogout:
                logout();
                break;
            case R.id.btnSaveRegister:
                register();
                break;
            case R.id.btnScore: {
                // Score and products pass the configured market to Utils helpers; the cast
                // requires the hosting activity to be a DorfakActivity.
                Market market = AppSetting.MARKET_TYPE;
                Utils.marketScore((DorfakActivity) getActivity(), market);
                break;
            }
            case R.id.btnProducts: {
                Market market = AppSetting.MARKET_TYPE;
                Utils.otherProduct((DorfakActivity) getActivity(), market);
                break;
            }
            case R.id.btnShare: {
                Market market = AppSetting.MARKET_TYPE;
                // Market.Galdatro is replaced by Bazar before building share links, so shared
                // links never use the Galdatro market type.
                market = market == Market.Galdatro ? Market.Bazar : market;
                // The outer try swallows any other failure while building the share text, so the
                // button then does nothing. The inner catch handles only the case where no app can
                // receive the chooser intent, and shows a retry message.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_link_x
                            , getString(R.string.app_name), Utils.getOpenAppLink(getActivity().getPackageName(), market)));
                    try {
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_link_x, getString(R.string.app_name))));
                    } catch (ActivityNotFoundException ex) {
                        showErrorMessage(R.string.try_again);
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case R.id.btnContactus: {
                // Opens the contact page in a modal activity, appending the stored session token
                // as the t query value.
                new OpenModalActivity().openActivity(getActivity(), "https://app-backend.example/redirectMob?r=/contact&t=" + Persistence.getToken(getActivity()), getString(R.string.contactus));
                break;
            }
            case R.id.btnAbout: {
                new AboutActivity().openActivity(getActivity());
                break;
            }
            case R.id.btnInfo:
                // The clicked view itself is passed so selTab can highlight it; the cast holds
                // because each of these ids is bound to a RippleView field.
                selTab((RippleView) v, svInfo);
                break;
            case R.id.btnChangePass:
                selTab((RippleView) v, svChangePass);
                break;
            case R.id.btnLogin:
                selTab((RippleView) v, svLogin);
                break;
            case R.id.btnRegister:
                selTab((RippleView) v, svRegister);
                break;
            case R.id.btnEjiga:
                selTab((RippleView) v, svEjiga);
                break;
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure: both fields non-empty, then a
     * password of at least 6 characters, then the phone pattern. The progress indicator is shown
     * only after all checks pass, so an early return never leaves it visible.
     */
    private void login() {
        String mob = txtMobLogin.getText().toString(),
                pass = txtPassLogin.getText().toString();
        if (pass.length() == 0 || mob.length() == 0) {
            showErrorMessage(getString(R.string.empty_fild_msg));
            return;
        }
        if (pass.length() < 6) {
            showErrorMessage(getString(R.string.error_lenght_pass));
            return;
        }

        // The pattern needs one of the prefixes 0098, +98 or 0, then a 9, then exactly nine more
        // digits. For example, 09121234567 passes: prefix 0, then 9, then 121234567. 9121234567
        // fails because the prefix group is not optional, and 0912123456 fails with only eight
        // digits after the 9.
        String phoneRegex = "^(?:0098|\\+98|0)[9][0-9]{9}$";
        Pattern phonePattern = Pattern.compile(phoneRegex);
        Matcher phoneMatcher = phonePattern.matcher(mob);
        if (!phoneMatcher.matches()) {
            showErrorMessage(getString(R.string.invalid_mob));
            return;
        }
        showProgress();
        ResponseListener listener =
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // On success the data payload is parsed as JSON and each key present is
                        // stored, while a missing key leaves the previously stored value. The
                        // mobile gets a leading 0, so a returned 9121234567 is stored as
                        // 09121234567, a form the phone pattern in saveInfo accepts when the info
                        // tab is saved later.
                        try {
                            DorfakResponse resp = new DorfakResponse(response);
                            if (resp.isSuccess()) {
                                JSONObject profile = new JSONObject(resp.getData());
                                if (profile.has("t"))
                                    Persistence.setToken(getActivity(), profile.getString("t"));
                                if (profile.has("i"))
                                    Persistence.setUserId(getActivity(), profile.getInt("i"));
                                if (profile.has("n"))
                                    Persistence.setName(getActivity(), profile.getString("n"));
                                if (profile.has("m"))
                                    Persistence.setMob(getActivity(), "0" + profile.getString("m"));
                                if (profile.has("ma"))
                                    Persistence.setEmail(getActivity(), profile.getString("ma"));
                                showMessage(R.string.register_message);
                                // Switches to the profile tab set and refills the info fields from
                                // the values just stored.
                                showProfile(true);
                            } else {
                                showErrorMessage(resp.getError());
                            }
                        } catch (Exception e) {
                            LogHelper.d("/user/loginMob" + e.toString());
                            showErrorMessage(R.string.error_happend);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures reported by Volley end here; the progress
                        // indicator is hidden after the error is shown.
                        showErrorMessage(error);
                        hideProgress();
                    }
                };

        Map<String, String> params = new HashMap<>();
        // Removes the prefix 0098, +98 or 0. For 09121234567, the value sent is 9121234567.
        params.put("mob", mob.replaceFirst(MOB_PREFIX, ""));
        params.put("passw", pass);
        // The currently stored token is sent along with the credentials.
        params.put("token", Persistence.getToken(getActivity()));
        // The device id is sent as an empty string unless READ_PHONE_STATE has been granted; when
        // it has, the value is Settings.Secure.ANDROID_ID.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            params.put("deviceId", "");
        } else {
            params.put("deviceId", Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        params.put("market", AppSetting.MARKET_TYPE.name());
        RequestHelper requestHelper = new RequestHelper("https://app-backend.example");
        // The listener above finishes the flow when the response arrives, including hiding the
        // progress shown earlier.
        requestHelper.post(getActivity(), "/user/login", listener, params);
    }

    /**
     * Clears the stored session through Persistence, then shows the login and register tabs with
     * login selected. No request is sent.
     */
    private void logout() {
        Persistence.logout(getActivity());
        showProfile(false);
    }


    /**
     * Follows the login checks: name, mobile and password must be non-empty, the password must
     * have at least 6 characters and the mobile must match the same phone pattern before anything
     * is posted.
     */
    private void register() {
        final String name = txtNameRegister.getText().toString(),
                mob = txtMobRegister.getText().toString(),
                pass = txtPassRegister.getText().toString();
        if (name.length() == 0 || pass.length() == 0 || mob.length() == 0) {
            showErrorMessage(getString(R.string.empty_fild_msg));
            return;
        }
        if (pass.length() < 6) {
            showErrorMessage(getString(R.string.error_lenght_pass));
            return;
        }

        if (name.length() == 0 || mob.length() == 0) {
            showErrorMessage(getString(R.string.empty_fild_msg));
            return;
        }


        String phoneRegex = "^(?:0098|\\+98|0)[9][0-9]{9}$";
        Pattern phonePattern = Pattern.compile(phoneRegex);
        Matcher phoneMatcher = phonePattern.matcher(mob);
        if (!phoneMatcher.matches()) {
            showErrorMessage(getString(R.string.invalid_mob));
            return;
        }

        showProgress();
        ResponseListener listener =
                new ResponseListener() {
                    // Unlike login, the name stored on success is the one typed into the form,
                    // written only when the response contains an n key; no email is read from this
                    // response.
                    @Override
                    public void onResponse(String response) {
                        try {
                            DorfakResponse resp = new DorfakResponse(response);
                            if (resp.isSuccess()) {
                                JSONObject profile = new JSONObject(resp.getData());
                                if (profile.has("t"))
                                    Persistence.setToken(getActivity(), profile.getString("t"));
                                if (profile.has("i"))
                                    Persistence.setUserId(getActivity(), profile.getInt("i"));
                                if (profile.has("n"))
                                    Persistence.setName(getActivity(), name);
                                if (profile.has("m"))
                                    Persistence.setMob(getActivity(), "0" + profile.getString("m"));
                                showMessage(R.string.register_message);
                                showProfile(true);
                            } else {
                                showErrorMessage(resp.getError());
                            }
                        } catch (Exception e) {
                            LogHelper.d("/user/register" + e.toString());
                            showErrorMessage(R.string.error_happend);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorMessage(error);
                        hideProgress();
                    }
                };

        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // The leading prefix is removed as in login, so +989121234567 is sent as 9121234567;
        // because 0098 is tried before 0, 00989121234567 loses all four prefix characters.
        params.put("mob", mob.replaceFirst(MOB_PREFIX, ""));
        params.put("passw", pass);
        params.put("token", Persistence.getToken(getActivity()));
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            params.put("deviceId", "");
        } else {
            params.put("deviceId", Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        params.put("market", AppSetting.MARKET_TYPE.name());
        RequestHelper requestHelper = new RequestHelper("https://app-backend.example");
        requestHelper.post(getActivity(), "/user/register", listener, params);
    }

    /**
     * Posts the three password fields exactly as typed, together with the stored token. No local
     * checks run, so empty or differing values are posted as they are.
     */
    private void changePass() {
        showProgress();
        ResponseListener listener =
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Here progress is hidden first, before parsing, so it goes away whether
                        // parsing succeeds or throws.
                        hideProgress();
                        try {
                            DorfakResponse resp = new DorfakResponse(response);
                            if (resp.isSuccess()) {
                                // The password fields are left as typed after a success.
                                showMessage(R.string.password_changed);
                            } else {
                                showErrorMessage(resp.getError());
                            }
                        } catch (Exception e) {
                            LogHelper.e("/user/changePassword", e.toString());
                            showErrorMessage(R.string.error_happend);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        showErrorMessage(error);
                    }
                };

        Map<String, String> params = new HashMap<>();
        params.put("oldPass", txtCurrentPass.getText().toString());
        params.put("newPass", txtNewPass.getText().toString());
        params.put("confirmPass", txtConfirmPass.getText().toString());
        params.put("token", Persistence.getToken(getActivity()));
        RequestHelper requestHelper = new RequestHelper("https://app-backend.example");
        requestHelper.post(getActivity(), "/user/changePassword", listener, params);
    }

    /**
     * Name and mobile are required; email is optional and is checked only when non-empty. The
     * mobile must match the login phone pattern, so a stored value such as 09121234567 shown in
     * the field passes unchanged.
     */
    private void saveInfo() {
        final String name = txtName.getText().toString(),
                mob = txtMob.getText().toString(),
                email = txtEmail.getText().toString();
        if (name.length() == 0 || mob.length() == 0) {
            showErrorMessage(getString(R.string.empty_fild_msg));
            return;
        }

        if (email.length() > 0) {
            String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern emailPattern = Pattern.compile(emailRegex);
            Matcher emailMatcher = emailPattern.matcher(email);
            if (!emailMatcher.matches()) {
                showErrorMessage(getString(R.string.invalid_mail));
                return;
            }
        }

        String phoneRegex = "^(?:0098|\\+98|0)[9][0-9]{9}$";
        Pattern phonePattern = Pattern.compile(phoneRegex);
        Matcher phoneMatcher = phonePattern.matcher(mob);
        if (!phoneMatcher.matches()) {
            showErrorMessage(getString(R.string.invalid_mob));
            return;
        }

        showProgress();
        ResponseListener listener =
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            DorfakResponse resp = new DorfakResponse(response);
                            // On success the returned keys update Persistence as in login, except
                            // the name, which is the typed value. showProfile is not called, so
                            // the fields keep what the user typed.
                            if (resp.isSuccess()) {
                                JSONObject profile = new JSONObject(resp.getData());
                                if (profile.has("t"))
                                    Persistence.setToken(getActivity(), profile.getString("t"));
                                if (profile.has("i"))
                                    Persistence.setUserId(getActivity(), profile.getInt("i"));
                                if (profile.has("n"))
                                    Persistence.setName(getActivity(), name);
                                if (profile.has("m"))
                                    Persistence.setMob(getActivity(), "0" + profile.getString("m"));
                                if (profile.has("ma"))
                                    Persistence.setEmail(getActivity(), profile.getString("ma"));
                                showMessage(R.string.data_saved);
                            } else {
                                showErrorMessage(resp.getError());
                            }
                        } catch (Exception e) {
                            LogHelper.d("/user/editProfile" + e.toString());
                            showErrorMessage(R.string.error_happend);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorMessage(error);
                        hideProgress();
                    }
                };

        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        // As in login, the prefix is removed, so 09121234567 is sent as 9121234567.
        params.put("mob", mob.replaceFirst(MOB_PREFIX, ""));
        // An empty email passes validation and is sent as an empty string.
        params.put("mail", email);
        params.put("token", Persistence.getToken(getActivity()));
        RequestHelper requestHelper = new RequestHelper("https://app-backend.example");
        requestHelper.post(getActivity(), "/user/editProfile", listener, params);
    }

    /**
     * Resets all five tabs to the unchecked background and dark text, then marks the chosen tab.
     * The panels are checked in a fixed order (info, password, login, register, then svEjiga), and
     * only the first one that is visible and is not the target gets collapsed. When no other panel
     * is visible, only the tab colours change and nothing opens.
     */
    private void selTab(final RippleView tab, final ScrollView elem) {
        btnInfo.setBackgroundResource(R.drawable.bg_tab);
        btnLogin.setBackgroundResource(R.drawable.bg_tab);
        btnRegister.setBackgroundResource(R.drawable.bg_tab);
        btnChangePass.setBackgroundResource(R.drawable.bg_tab);
        btnEjiga.setBackgroundResource(R.drawable.bg_tab);

        btnInfo.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        btnLogin.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        btnChangePass.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        btnRegister.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        btnEjiga.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        tab.setBackgroundResource(R.drawable.tab_checked);
        tab.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));


        if (svInfo != elem && svInfo.getVisibility() == View.VISIBLE) {

            // The listener fires before the old panel's next draw, removes itself so it runs once,
            // and measures the target with unspecified width and height to get its natural size.
            // It then stores an animation from 0 to that height in mAnimator; for a measured
            // height of 600 px, that is 0 to 600. This must happen before the collapse ends,
            // because expand starts whatever mAnimator holds.
            svInfo.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            svInfo.getViewTreeObserver().removeOnPreDrawListener(this);
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                            elem.measure(widthSpec, heightSpec);

                            mAnimator = slideAnimator(0, elem.getMeasuredHeight(), elem);
                            return true;
                        }
                    });

            // The collapse starts after the listener is registered; its end handler hides the old
            // panel and calls expand on the target. Each branch below repeats this pattern for its
            // own panel.
            collapse(svInfo, elem);
        } else if (svChangePass != elem && svChangePass.getVisibility() == View.VISIBLE) {
            svChangePass.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            svChangePass.getViewTreeObserver().removeOnPreDrawListener(this);
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                            elem.measure(widthSpec, heightSpec);

                            mAnimator = slideAnimator(0, elem.getMeasuredHeight(), elem);
                            return true;
                        }
                    });
            collapse(svChangePass, elem);
        } else if (svLogin != elem && svLogin.getVisibility() == View.VISIBLE) {
            svLogin.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            svLogin.getViewTreeObserver().removeOnPreDrawListener(this);
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                            elem.measure(widthSpec, heightSpec);

                            mAnimator = slideAnimator(0, elem.getMeasuredHeight(), elem);
                            return true;
                        }
                    });
            collapse(svLogin, elem);
        } else if (svRegister != elem && svRegister.getVisibility() == View.VISIBLE) {
            svRegister.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            svRegister.getViewTreeObserver().removeOnPreDrawListener(this);
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                            elem.measure(widthSpec, heightSpec);

                            mAnimator = slideAnimator(0, elem.getMeasuredHeight(), elem);
                            return true;
                        }
                    });
            collapse(svRegister, elem);
        } else if (svEjiga != elem && svEjiga.getVisibility() == View.VISIBLE) {
            svEjiga.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            svEjiga.getViewTreeObserver().removeOnPreDrawListener(this);
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                            elem.measure(widthSpec, heightSpec);

                            mAnimator = slideAnimator(0, elem.getMeasuredHeight(), elem);
                            return true;
                        }
                    });
            collapse(svEjiga, elem);
        }
    }

    /**
     * Makes the view visible and starts mAnimator, which must already hold the animation built for
     * this view by selTab's pre-draw listener. The animator carries its own target view, so v is
     * used only for visibility.
     */
    private void expand(View v) {
        v.setVisibility(View.VISIBLE);
        mAnimator.start();
    }


    /**
     * Shrinks v from its current height to 0 (for example, 480 px down to 0) and, only when that
     * animation ends, hides v and opens elem, so the two panels do not animate at the same time. v
     * keeps a layout height of 0 afterwards, and the next expand of it sets the height again from
     * 0 upward.
     */
    private void collapse(final View v, final ScrollView elem) {

        ValueAnimator anim = slideAnimator(v.getHeight(), 0, v);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                v.setVisibility(View.GONE);
                expand(elem);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * Builds, without starting, an integer animator whose every frame writes the current value
     * into v's layout height, resizing v step by step from start to end. No duration is set, so
     * ValueAnimator's default applies; collapse and expand start the animator themselves.
     */
    private ValueAnimator slideAnimator(int start, int end, final View v) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Passing the same LayoutParams object back through setLayoutParams is what
                // requests a new layout; changing the height field alone would not resize the
                // view.
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

}
