/*
 * Drives Google login through the SDK dialogs as a player would. MainActivity entry points open
 * dialogs, and tap, close and shows find views by text in the shown dialogs. signIn answers the
 * pending sign-in intent with a token or a cancel, and results are read from the messages sent to
 * Unity. The tests cover consent and birth-year prompts once per user, logout reporting,
 * account-center switching and binding, silent guest login restored on restart, and the relogin
 * flag. start, tap and shows are shared with LoginStatusTest.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.melleria.base.BaseManager;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.constant.GlobalVariableHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Recorded calls that ConfigTest.routed hands out, replaced by each start; they are searched
     * for the report sent after logout.
     */
    private static List<String> calls;

    @Test
    public void googleLoginAsksPolicyAndBirthYearOncePerUserAndLogoutStartsAfresh() throws Exception {
        MainActivity main = start();
        main.login();
        tap("Sign in with Google");
        signIn(main, "tokA", "Alice");
        tap("Agree");
        // Closes the birth-year dialog without choosing, which the same user's next login must not
        // show again.
        close("Please select your year of birth");
        JSONObject first = new JSONObject(Boot.unity("onLoginResult"));
        assertEquals("success", first.getString("status"));
        assertEquals("false", first.getString("relogin"));
        String alice = first.getString("sdkUserId");
        // param is a JSON string whose userId equals sdkUserId.
        assertEquals(alice, new JSONObject(first.getString("param")).getString("userId"));

        main.logout();
        assertEquals("1", new JSONObject(Boot.unity("onLogoutResult")).getString("status"));
        // the logout reports the last login as af_login with loginMode 2
        assertTrue(Boot.waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("reportEvent[all, af_login,af_login")
                && c.contains("\"loginMode\":2") && c.contains(alice))));
        // The same user: neither the policy nor the (closed) birth-year dialog again.
        main.login();
        tap("Sign in with Google");
        signIn(main, "tokA", "Alice");
        JSONObject again = new JSONObject(Boot.unity("onLoginResult"));
        assertEquals(alice, again.getString("sdkUserId"));
        assertEquals("false", again.getString("relogin"));

        // A new user is asked for consent; the birth year only in the configured languages.
        main.logout();
        // Consumes the logout message, so the next read belongs to Bob's login.
        Boot.unity("onLogoutResult");
        // With the birth year limited to "ja", Bob's login is expected to finish after consent
        // alone, with no dialog to close.
        BaseManager.getInstance().getConfigData().getConfigData().put("birthyearConfig", Collections.singletonMap("language", "ja"));
        main.login();
        tap("Sign in with Google");
        signIn(main, "tokB", "Bob");
        tap("Agree");
        assertNotEquals(alice, new JSONObject(Boot.unity("onLoginResult")).getString("sdkUserId"));
    }

    @Test
    public void cancelledSignInOrDeclinedPolicyFails() throws Exception {
        MainActivity main = start();
        main.login();
        tap("Sign in with Google");
        // A null token cancels sign-in, which must report fail.
        signIn(main, null, null);
        assertEquals("{\"status\":\"fail\"}", Boot.unity("onLoginResult"));
        main.login();
        tap("Sign in with Google");
        signIn(main, "tokF", "Fay");
        tap("Decline");
        assertEquals("{\"status\":\"fail\"}", Boot.unity("onLoginResult"));
    }

    @Test
    public void accountCenterNamesTheUserAndSwitchesToAnotherAccount() throws Exception {
        MainActivity main = start();
        main.accountCenter();
        // Before any login, the account center shows "Not signed in".
        close("Not signed in");
        String alice = loginWithGoogle(main, "tokA", "Alice").getString("sdkUserId");

        main.accountCenter();
        assertTrue(shows("Alice"));
        tap("Switch account");
        tap("Sign in with Google");
        signIn(main, "tokC", "Carol");
        tap("Agree");
        tap("OK");
        JSONObject switched = new JSONObject(Boot.unity("onLoginResult"));
        // relogin is "true" because Carol replaced Alice.
        assertEquals("true", switched.getString("relogin"));
        assertNotEquals(alice, switched.getString("sdkUserId"));

        main.accountCenter();
        assertTrue(shows("Carol"));
        tap("Bind account");
        assertTrue(shows("Bound"));
    }

    @Test
    public void silentLoginMakesAGuestAndTheSavedGuestLogsInAgainWithTheBindPrompt() throws Exception {
        MainActivity main = start();
        // With silent login on, login skips the method dialog and makes a guest.
        main.openNoFeelLogin(true);
        main.login();
        assertFalse(shows("Sign in with Google"));
        tap("Agree");
        tap("OK");
        JSONObject guest = new JSONObject(Boot.unity("onLoginResult"));
        assertEquals("1", new JSONObject(guest.getString("param")).getString("isGuest"));
        main.accountCenter();
        close("Guest");

        // The app starts again: the saved user logs in by itself; without silent login a guest is asked to bind.
        main.openNoFeelLogin(false);
        // Boot.start, not start, so the saved user survives the restart.
        MainActivity again = Boot.start();
        again.login();
        tap("Later");
        assertEquals(guest.getString("sdkUserId"), new JSONObject(Boot.unity("onLoginResult")).getString("sdkUserId"));
    }

    @Test
    public void loginCallbackSaysReloginOnlyWhenAnotherUserFollows() throws Exception {
        MainActivity main = start();
        // Traced in order: user 7 first gives relogin "false"; user 8 after 7 gives "true" even
        // with status "9"; user 8 again gives "false"; a status of the number 1 gives fail with no
        // relogin.
        String[] answers = {"{\"status\":\"1\",\"userId\":\"7\"}", "{\"status\":\"9\",\"userId\":\"8\"}",
                "{\"status\":\"1\",\"userId\":\"8\"}", "{\"status\":1,\"userId\":\"9\"}"};
        String[] relogin = {"false", "true", "false", null};
        for (int i = 0; i < answers.length; i++) {
            main.onLoginCallBack(answers[i]);
            JSONObject result = new JSONObject(Boot.unity("onLoginResult"));
            assertEquals(relogin[i] == null ? "fail" : "success", result.getString("status"));
            assertEquals(relogin[i], result.optString("relogin", null));
        }
        // Logging out clears the last user, so user 10 is not treated as a relogin.
        main.onLoginOutCallBack("{}");
        main.onLoginCallBack("{\"status\":\"1\",\"userId\":\"10\"}");
        assertEquals("false", new JSONObject(Boot.unity("onLoginResult")).getString("relogin"));
    }

    /**
     * Boot.start with the process-wide login state of earlier tests cleared.
     */
    static MainActivity start() {
        // The silent-login status and the logged-in user are held process-wide, so both are reset
        // before each test's start.
        GlobalVariableHolder.getInstance().setSilentLoginStatus("2");
        UserManager.getInstance().setLoginUser(null);
        calls = ConfigTest.routed();
        MainActivity main = Boot.start();
        // the start's config refresh replaces the config: tests that change it wait for the refresh first
        ConfigTest.refreshed(calls);
        return main;
    }

    /**
     * A first Google login of a new user: consent and birth year.
     */
    static JSONObject loginWithGoogle(MainActivity main, String token, String name) throws Exception {
        main.login();
        tap("Sign in with Google");
        signIn(main, token, name);
        tap("Agree");
        tap("OK");
        return new JSONObject(Boot.unity("onLoginResult"));
    }

    /**
     * Answers the pending Google sign-in screen; a null token cancels it.
     */
    static void signIn(Activity main, String token, String name) {
        // Polls started activities until the sign-in intent appears; other intents taken along the
        // way are discarded.
        Intent intent = Boot.waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && GoogleSignInApi.ACTION_SIGN_IN.equals(next.getAction()) ? next : null;
        });
        Intent data = token == null ? null : new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, token)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name);
        // Delivers the result as if the sign-in screen had returned: RESULT_OK with the token and
        // name, or RESULT_CANCELED with no data.
        shadowOf(main).receiveResult(intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * Clicks the view with this text in the top dialog showing it, waiting for it to show.
     */
    static void tap(String text) {
        View view = Boot.waitFor(() -> find(text));
        // The matched text view may not be clickable itself, so the loop climbs to its first
        // clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the UI run for 50 ms so the click takes effect before the next step.
        Boot.run(50);
    }

    /**
     * Clicks the close button of the dialog showing this text.
     */
    static void close(String text) {
        View view = Boot.waitFor(() -> find(text));
        // The close button is looked up from the root view of the dialog that holds the text.
        view.getRootView().findViewById(R.id.lt_iv_dialog_close).performClick();
        Boot.run(50);
    }

    static boolean shows(String text) {
        // shows does not wait for the text, so pending UI work gets 100 ms first.
        Boot.run(100);
        return find(text) != null;
    }

    static View find(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the most recently shown dialog back and skips closed ones, so the top dialog
        // showing the text wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? Boot.find(dialogs.get(i).getWindow().getDecorView(), text) : null;
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
