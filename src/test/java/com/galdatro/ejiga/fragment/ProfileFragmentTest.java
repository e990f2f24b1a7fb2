/*
 * Exercises the profile tab of the main activity against the local test backend: login, profile
 * editing, password change, logout, registration, the menu's outside links, and the checks that
 * stop bad input on the device. setUp resets the backend, builds the activity, opens the profile
 * tab and runs the main looper for two seconds. Most steps go through tap, which clicks a button,
 * waits for a new toast and returns its trimmed text, so each step is judged by the message it
 * shows and by what Persistence then holds. Panels are judged by their visibility or, in the
 * register case, by their layout height.
 */
package com.galdatro.ejiga.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galdatro.ejiga.AboutActivity;
import com.galdatro.ejiga.MainActivity;
import com.galdatro.ejiga.OpenModalActivity;
import com.galdatro.ejiga.R;
import com.galdatro.ejiga.Screen;
import com.galdatro.ejiga.data.Persistence;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the profile tab; settle then runs the queued main-thread work before any
        // view is read.
        activity.findViewById(R.id.cbProfile).performClick();
        settle();
    }

    private void settle() {
        // Runs the main-looper work due within the next two seconds of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Taps a button and waits for a new toast; returns its text. */
    private String tap(int id) {
        // The count is taken before the click, so a toast from an earlier step cannot end the
        // wait.
        int shown = ShadowToast.shownToastCount();
        view(id).performClick();
        assertTrue(Screen.waitFor(() -> ShadowToast.shownToastCount() > shown));
        settle();
        // The text is trimmed because Screen.text can return trailing whitespace, such as the
        // newline expected in the feed test.
        return Screen.text(ShadowToast.getLatestToast().getView()).trim();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loginEditChangePasswordLogoutAndRegister() {
        // At the start the user is logged out: the login panel and the register button show, and
        // the info button does not.
        assertTrue(shown(R.id.svLogin) && shown(R.id.btnRegister) && !shown(R.id.btnInfo));
        // The number is typed with the +98 prefix but is read back from Persistence as
        // 09121234567, so the code stores it in the form with a leading 0.
        type(R.id.txtMobLogin, "+989121234567");
        type(R.id.txtPassLogin, "secret1");
        // A successful login is expected to show the register_message text, the same text the
        // later registration shows.
        assertEquals(activity.getString(R.string.register_message), tap(R.id.btnSaveLogin));
        assertEquals("tok-ali", Persistence.getToken(activity));
        assertEquals("09121234567", Persistence.getMob(activity));
        // After login the info panel replaces the login panel, the change-password button shows,
        // and the name and email fields hold the server's profile.
        assertTrue(shown(R.id.svInfo) && !shown(R.id.svLogin) && shown(R.id.btnChangePass));
        assertEquals("علی رضایی", ((TextView) view(R.id.txtName)).getText().toString());
        assertEquals("ali@mail.example", ((TextView) view(R.id.txtEmail)).getText().toString());

        type(R.id.txtEmail, "ali2@mail.example");
        // A 0098 prefix is also stored as 09121234567.
        type(R.id.txtMob, "00989121234567");
        assertEquals(activity.getString(R.string.data_saved), tap(R.id.btnSaveInfo));
        assertEquals("ali2@mail.example", Persistence.getEmail(activity));
        assertEquals("09121234567", Persistence.getMob(activity));

        view(R.id.btnChangePass).performClick();
        settle();
        // The change-password panel takes the place of the info panel.
        assertTrue(shown(R.id.svChangePass) && !shown(R.id.svInfo));
        type(R.id.txtCurrentPass, "secret1");
        type(R.id.txtNewPass, "secret2");
        type(R.id.txtConfirmPass, "secret2");
        assertEquals(activity.getString(R.string.password_changed), tap(R.id.btnSavePass));

        view(R.id.btnLogout).performClick();
        settle();
        // Logout clears the stored login, and the login panel returns.
        assertFalse(Persistence.isLogin(activity));
        assertTrue(shown(R.id.svLogin) && shown(R.id.btnLogin) && !shown(R.id.btnInfo));

        view(R.id.btnRegister).performClick();
        settle();
        // The register panel opens to its height; the login panel stays closed.
        assertTrue(view(R.id.svRegister).getLayoutParams().height > 0);
        assertEquals(0, view(R.id.svLogin).getLayoutParams().height);
        type(R.id.txtNameRegister, "مینا");
        // Typed with +98 and expected later in the info panel as 09127654321.
        type(R.id.txtMobRegister, "+989127654321");
        type(R.id.txtPassRegister, "mina123");
        assertEquals(activity.getString(R.string.register_message), tap(R.id.btnSaveRegister));
        assertEquals("مینا", Persistence.getName(activity));

        // The stored profile is shown again when the tab opens anew.
        view(R.id.cbHome).performClick();
        // Leaving the tab and opening it again rebuilds the panel from stored data, so the
        // registered account's number appears.
        view(R.id.cbProfile).performClick();
        settle();
        assertTrue(shown(R.id.svInfo));
        assertEquals("09127654321", ((TextView) view(R.id.txtMob)).getText().toString());
    }

    /**
     * Drains the activity's queue of started intents and returns the newest one, or null if none
     * was started. Draining the queue keeps older intents from being read by the next check.
     */
    private Intent started() {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            last = next;
        return last;
    }

    @Test
    public void menuRatesListsSharesContactsAndAbout() {
        // The menu panel opens in place of the login panel.
        view(R.id.btnEjiga).performClick();
        settle();
        assertTrue(shown(R.id.svEjiga) && !shown(R.id.svLogin));
        view(R.id.btnScore).performClick();
        Intent rate = started();
        assertEquals("bazaar://details?id=com.galdatro.ejiga", rate.getDataString());
        // The rating intent is pinned to the market app's package, so it opens only in that app.
        assertEquals("com.farsitel.bazaar", rate.getPackage());
        view(R.id.btnProducts).performClick();
        assertEquals("bazaar://collection?slug=by_author&aid=036888541353", started().getDataString());
        view(R.id.btnShare).performClick();
        // Sharing starts exactly one intent, a chooser, and the share intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.download_link_x, activity.getString(R.string.app_name),
                "http://cafebazaar.ir/app/com.galdatro.ejiga/?l=fa"), share.getStringExtra(Intent.EXTRA_TEXT));
        // A token is stored first because the contact URL carries it as the t parameter.
        Persistence.setToken(activity, "tok-ali");
        view(R.id.btnContactus).performClick();
        Intent contact = started();
        assertEquals(OpenModalActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("https://app-backend.example/redirectMob?r=/contact&t=tok-ali", contact.getStringExtra(OpenModalActivity.EX_URL));
        assertEquals(activity.getString(R.string.contactus), contact.getStringExtra(OpenModalActivity.EX_TITLE));
        view(R.id.btnAbout).performClick();
        // The about screen is built from the started intent, and its text must include the title
        // and version 1.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started()).setup().get();
        String shows = Screen.text(about.getWindow().getDecorView());
        assertTrue(shows.contains(about.getString(R.string.about_title)) && shows.contains(about.getString(R.string.about_version_x, 1)));

        // Without the market's app the rating shows why.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no installed activity handles, so tapping rate shows market_not_found instead.
        assertEquals(activity.getString(R.string.market_not_found), tap(R.id.btnScore));
    }

    @Test
    public void accountChecksStopBadInputAndShowServerRefusals() throws Exception {
        // Server refusal texts come from the backend's messages object, so the expected string and
        // the shown string share one source.
        JSONObject says = Backend.data.getJSONObject("messages");
        // The login checks run in this order: empty field, password length, mobile form, then the
        // server. 12345 has five characters and fails the length check; 9121234567 lacks the
        // leading 0 and fails the mobile check; the valid pair then reaches the server, which
        // refuses the password.
        assertEquals(activity.getString(R.string.empty_fild_msg), tap(R.id.btnSaveLogin));
        type(R.id.txtMobLogin, "09121234567");
        type(R.id.txtPassLogin, "12345");
        assertEquals(activity.getString(R.string.error_lenght_pass), tap(R.id.btnSaveLogin));
        type(R.id.txtMobLogin, "9121234567");
        type(R.id.txtPassLogin, "secret2");
        assertEquals(activity.getString(R.string.invalid_mob), tap(R.id.btnSaveLogin));
        type(R.id.txtMobLogin, "09121234567");
        assertEquals(says.getString("wrongPassword"), tap(R.id.btnSaveLogin));

        type(R.id.txtMobRegister, "09351112233");
        type(R.id.txtPassRegister, "sara12");
        // Registration runs the same order: a missing name, then sara1 at five characters, then
        // the ten-digit 0935111223, and finally the server refuses a mobile number already taken,
        // with no login stored.
        assertEquals(activity.getString(R.string.empty_fild_msg), tap(R.id.btnSaveRegister));
        type(R.id.txtNameRegister, "سارا");
        type(R.id.txtPassRegister, "sara1");
        assertEquals(activity.getString(R.string.error_lenght_pass), tap(R.id.btnSaveRegister));
        type(R.id.txtPassRegister, "sara12");
        type(R.id.txtMobRegister, "0935111223");
        assertEquals(activity.getString(R.string.invalid_mob), tap(R.id.btnSaveRegister));
        type(R.id.txtMobRegister, "09351112233");
        assertEquals(says.getString("duplicateMobile"), tap(R.id.btnSaveRegister));
        assertFalse(Persistence.isLogin(activity));

        // With a stored token, reopening the tab shows the logged-in info panel.
        Persistence.setToken(activity, "tok-ali");
        view(R.id.cbHome).performClick();
        view(R.id.cbProfile).performClick();
        settle();
        type(R.id.txtName, "علی");
        assertEquals(activity.getString(R.string.empty_fild_msg), tap(R.id.btnSaveInfo));
        type(R.id.txtMob, "09121234567");
        // ali@mail is rejected as an email. In the next step an empty email passes that check, so
        // the mobile check is the one that fails.
        type(R.id.txtEmail, "ali@mail");
        assertEquals(activity.getString(R.string.invalid_mail), tap(R.id.btnSaveInfo));
        type(R.id.txtEmail, "");
        // This number has one digit fewer than the valid +98 numbers used above.
        type(R.id.txtMob, "+98912123456");
        assertEquals(activity.getString(R.string.invalid_mob), tap(R.id.btnSaveInfo));
        // The password form leaves its checks to the server.
        type(R.id.txtCurrentPass, "secret1");
        type(R.id.txtNewPass, "abc");
        assertEquals(says.getString("shortPassword"), tap(R.id.btnSavePass));
        // Exactly three /user/ requests reach the backend, one for each server refusal above, so
        // every other refusal happened on the device.
        assertEquals(3, Backend.requests.stream().filter(r -> r.path.startsWith("/user/")).count());
    }
}
