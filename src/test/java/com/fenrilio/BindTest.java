/*
 * Tests binding a Google account to the signed-in game account through MainActivity.bindAccount,
 * with the stub server answering logins and binds. Each case starts the app and signs this
 * install's guest in silently. It then drives the bind screens with LoginTest's tap and signIn
 * helpers and reads the result Unity receives as onBindAccountSuccess. post logs an account in
 * directly at the stub server, so that account is already taken when the app tries to bind it. The
 * last case calls ChannelBindAccountProcess directly to check how the stored bind list grows.
 */
package com.fenrilio;

import static com.fenrilio.LoginTest.close;
import static com.fenrilio.LoginTest.shows;
import static com.fenrilio.LoginTest.signIn;
import static com.fenrilio.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melleria.sdk.base.account.ChannelBindAccountProcess;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.pellarix.framework.base.GsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Test
    public void guestBindsAGoogleAccountAndIsNoLongerAGuest() throws Exception {
        MainActivity main = LoginTest.start();
        // With no user signed in yet, the bind only shows a toast.
        main.bindAccount();
        Boot.run(100);
        assertEquals("Please sign in first", ShadowToast.getTextOfLatestToast());
        String guest = silentGuest(main);

        // Bob's token is new to the server, and the bind prompt is answered with Bind.
        JSONObject bound = bind(main, "bind-bob", "Bob", "Bind");
        assertEquals("1", bound.getString("status"));
        assertEquals("1", bound.getString("channelType"));
        assertEquals("Bob", bound.getString("nickName"));
        // The bind keeps the guest's user id, so the Google account joins the same game account.
        assertEquals(guest, bound.getString("userId"));
        // The welcome toast is awaited rather than read at once.
        Boot.waitFor(() -> "Welcome, Bob".equals(ShadowToast.getTextOfLatestToast()));
        UserBean user = UserManager.getInstance().getLoginUser();
        // The stored user is no longer a guest, and its bind list holds channel 1, the channelType
        // the result reported.
        assertEquals("0", user.getIsGuest());
        assertEquals("1", user.getBind());

        // The bound channel's row is marked, and a tap on it only tells so.
        main.bindAccount();
        assertTrue(shows("Bound"));
        tap("Sign in with Google");
        assertEquals("This game account is already bound to Google", ShadowToast.getTextOfLatestToast());
        // No sign-in activity is started for a channel that is already bound.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void boundElsewhereClosedOrRefusedBindsFail() throws Exception {
        MainActivity main = LoginTest.start();
        silentGuest(main);
        // Alice logs in at the server first, so the bind answers -2 without any prompt button
        // being tapped; the OK then dismisses the notice.
        post("token=bind-alice");
        assertEquals("-2", bind(main, "bind-alice", "Alice", null).getString("status"));
        tap("OK");

        main.bindAccount();
        tap("Sign in with Google");
        signIn(main, "bind-carol", "Carol");
        // A photo URL set now is checked below to survive the bind that does not happen.
        UserManager.getInstance().getLoginUser().setThirdImageUrl("http://127.0.0.1:38765/me.png");
        // Closing the prompt instead of answering it gives status -1.
        close("Bind this account to your current game account? You can then sign in with it on any device.");
        assertEquals("-1", new JSONObject(Boot.unity("onBindAccountSuccess")).getString("status"));
        // a bind that did not happen leaves the user's photo as it was
        assertTrue(GsonUtil.toJson(UserManager.getInstance().getLoginUser()).contains("/me.png"));

        // Bound by another login between the check and the bind.
        main.bindAccount();
        tap("Sign in with Google");
        signIn(main, "bind-carol", "Carol");
        // The prompt is up, and Carol logs in elsewhere before Bind is tapped, so the server
        // refuses with 20010. The message ends with the button and step names and the code.
        assertTrue(shows("Cancel"));
        post("token=bind-carol");
        tap("Bind");
        JSONObject taken = new JSONObject(Boot.unity("onBindAccountSuccess"));
        assertEquals("20010", taken.getString("status"));
        assertTrue(taken.getString("message").endsWith("(Bind)[bind][20010]"));

        // With an expired token the server refuses the bind with 10001, and the user stays a
        // guest.
        UserManager.getInstance().getLoginUser().setToken("expired");
        assertEquals("10001", bind(main, "bind-dan", "Dan", null).getString("status"));
        assertEquals("1", UserManager.getInstance().getLoginUser().getIsGuest());
    }

    @Test
    public void bindListGainsTheChannelOnce() {
        MainActivity main = LoginTest.start();
        UserBean user = new UserBean();
        user.setUserId("5");
        user.setUserName("u5");
        // The user already lists channel 2; the later update must not add channel 1 twice, giving
        // "2,1" on both the login and auto-login users.
        user.setBind("2");
        UserManager.getInstance().setLoginUser(user);
        UserManager.getInstance().updateBindChannels("1");
        // The nickname passed here is also stored on the auto-login user.
        ChannelBindAccountProcess.getInstance().updateBindUserData(main, "Bob", "1");
        assertEquals("2,1", UserManager.getInstance().getLoginUser().getBind());
        assertEquals("2,1", UserManager.getInstance().getAutoLoginUser().getBind());
        assertEquals("Bob", UserManager.getInstance().getAutoLoginUser().getNickName());

        // With no bind list yet it starts with the user's own channel.
        user.setBind("");
        // The user's own channelType 4 is the whole list, not "4,1".
        user.setChannelType("4");
        ChannelBindAccountProcess.getInstance().updateBindUserData(main, null, "1");
        assertEquals("4", UserManager.getInstance().getLoginUser().getBind());
    }

    /**
     * Silent login of this install's guest; answers its consent and birth year.
     */
    private static String silentGuest(MainActivity main) throws Exception {
        // The switch is set before login so that this login takes the silent path to the guest.
        main.openNoFeelLogin(true);
        main.login();
        tap("Agree");
        tap("OK");
        // The sdkUserId of the logged-in guest, which a later bind keeps as its userId.
        return new JSONObject(Boot.unity("onLoginResult")).getString("sdkUserId");
    }

    /**
     * Binds the Google account; answers the bind prompt with the button, if given.
     */
    private static JSONObject bind(MainActivity main, String token, String name, String button) throws Exception {
        main.bindAccount();
        tap("Sign in with Google");
        signIn(main, token, name);
        if (button != null) {
            tap(button);
        }
        // Boot.unity removes the message it returns, so each bind reads its own result.
        return new JSONObject(Boot.unity("onBindAccountSuccess"));
    }

    /**
     * A Google login straight at the stub server, as from another device.
     */
    private static void post(String form) throws Exception {
        // Posts the form to the stub server's Google login path on the same port the tests use.
        // Any status other than 200 fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:38765/login/phoneLoginVerify/googleplayVerifySession.do").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
