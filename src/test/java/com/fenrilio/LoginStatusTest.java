/*
 * Feeds canned login-server bodies into ChannelLoginResultProcess on the Google verify path and
 * checks the result JSON its callback yields. Covered are malformed bodies with their memo tags,
 * unknown statuses passed on, tips for suspended or region-blocked accounts, the
 * deletion-in-progress dialog and the guest fallback by cid. handle clears and starts one run,
 * callBack stores whatever arrives in one shared AtomicReference, and answer waits for that value
 * and takes it. Dialog answers use LoginTest's tap and shows.
 */
package com.fenrilio;

import static com.fenrilio.LoginTest.shows;
import static com.fenrilio.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melleria.base.BaseManager;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.pellarix.framework.callback.OptCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The answers of the login servers as ChannelLoginResultProcess turns them into login results.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStatusTest {
    private static final String GOOGLE_API = "/login/phoneLoginVerify/googleplayVerifySession.do";
    private MainActivity main;
    /**
     * Cleared by handle and taken by answer's getAndSet, so a value left by an earlier run is
     * never read as the next result.
     */
    private final AtomicReference<String> result = new AtomicReference<>();

    @Before
    public void setUp() {
        // LoginTest.start resets process-wide login state and waits for the startup config
        // refresh, so the put below is not replaced afterwards.
        main = LoginTest.start();
        // no birth-year dialog for these users
        BaseManager.getInstance().getConfigData().getConfigData().put("birthyearConfig", Collections.singletonMap("language", "none"));
    }

    @Test
    public void badBodiesFailWithTheirOwnTags() throws Exception {
        // Each row holds a body, its expected status and its memo suffix. For example, an empty
        // body gives "-3" ending in "[-801]", and a status given as the number 1 gives "2" with
        // "[-807]", the same as the non-JSON "<html>".
        String[][] cases = {{"", "-3", "[-801]"}, {"null", "-3", "[-802]"}, {"<html>", "2", "[-807]"},
                {"{\"status\":1}", "2", "[-807]"}, {"{\"status\":\"1\",\"message\":\"\"}", "-4", "[-803]"},
                {"{\"status\":\"1\",\"message\":\"{\\\"sid\\\":\\\"5\\\"}\"}", "-4", "[-805]"}};
        for (String[] c : cases) {
            JSONObject answer = answer(c[0]);
            // The body is the assertion message, so a failing row names itself.
            assertEquals(c[0], c[1], answer.getString("status"));
            assertTrue(c[0], answer.getString("memo").endsWith(c[2]));
        }
    }

    @Test
    public void refusalsPassTheStatusOrTheVerifyTextOnAndTheGameGetsFail() throws Exception {
        JSONObject unknown = answer("{\"status\":\"123\",\"message\":\"x\"}");
        assertEquals("123", unknown.getString("status"));
        // The memo is the message, then " ,", then the status: "x" and "123" give "x ,123".
        assertEquals("x ,123", unknown.getString("memo"));
        // The stub server refuses a Google verify without a token (70002, a status with a text).
        ChannelLoginResultProcess.getInstance().loginVerify(main, GOOGLE_API, new HashMap<>(), "", "1", "", callBack());
        // The previous answer call left result null, so this waits for the verify reply itself.
        String refused = Boot.waitFor(result::get);
        assertEquals("2", new JSONObject(refused).getString("status"));
        assertEquals("Login verification failed(token is missing)70002", new JSONObject(refused).getString("memo"));
        // Handing the refused result to the activity makes it report fail to Unity.
        main.onLoginCallBack(refused);
        assertEquals("{\"status\":\"fail\"}", Boot.unity("onLoginResult"));
    }

    @Test
    public void stoppedAndAreaRefusedAccountsFailWithATip() throws Exception {
        assertEquals("10003", answer("{\"status\":\"10003\"}").getString("status"));
        assertTrue(shows("This account has been suspended"));
        // Dismisses the tip, so the next shows cannot match it.
        tap("OK");
        assertEquals("70024", answer("{\"status\":\"70024\",\"message\":\"{\\\"sid\\\":\\\"42\\\"}\"}").getString("status"));
        // The sid 42 from the message JSON appears in the tip.
        assertTrue(shows("Sign-in is not available in your region (user ID: 42)"));
    }

    @Test
    public void deletingAccountFailsOnCancelAndLogsInAgainOnConfirm() throws Exception {
        String deleting = "{\"status\":\"11000\",\"message\":\"m\",\"data\":{\"loginAccess\":\"a1\",\"leftTime\":1.2E7}}";
        // handle, not answer, because the dialog must be answered before any result arrives.
        handle(deleting, "tokD");
        tap("Cancel");
        assertEquals("11000", new JSONObject(Boot.waitFor(result::get)).getString("status"));
        // This goes through answer with no tap and expects the memo "m": a leftTime of "soon"
        // gives the result without waiting on a dialog.
        assertEquals("m", answer("{\"status\":\"11000\",\"message\":\"m\",\"data\":{\"leftTime\":\"soon\"}}").getString("memo"));

        handle(deleting, "tokD");
        // leftTime 1.2E7 is shown as 12000000 in the prompt.
        assertTrue(shows("This account is being deleted (time left: 12000000). Cancel the deletion and sign in?"));
        tap("OK");
        // After confirming, the consent dialog must be agreed to before the login finishes.
        tap("Agree");
        JSONObject user = new JSONObject(Boot.waitFor(result::get));
        assertEquals("1", user.getString("status"));
        assertEquals("0", user.getString("isGuest"));
    }

    @Test
    public void channelAskingForAGuestLogsInTheGuestOfItsCid() throws Exception {
        // data without a cid fails with the tag [-101].
        assertTrue(answer("{\"status\":\"10012\",\"data\":{}}").getString("memo").endsWith("[-101]"));
        // Here data is a JSON string that carries the cid.
        handle("{\"status\":\"10012\",\"data\":\"{\\\"cid\\\":\\\"c-1\\\"}\"}", "tokE");
        tap("Agree");
        tap("Later");
        JSONObject guest = new JSONObject(Boot.waitFor(result::get));
        assertEquals("1", guest.getString("isGuest"));
        // The nickname is the "Nick" passed to handlerChannelLoginResult.
        assertEquals("Nick", guest.getString("nickName"));
    }

    private JSONObject answer(String body) throws Exception {
        handle(body, "tok");
        return new JSONObject(Boot.waitFor(() -> result.getAndSet(null)));
    }

    private void handle(String body, String token) {
        result.set(null);
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        ChannelLoginResultProcess.getInstance().handlerChannelLoginResult(main, GOOGLE_API, data, body, "Nick", "1", "", callBack());
    }

    private OptCallBack callBack() {
        return new OptCallBack() {
            @Override
            public void onComplete(Object o, Object... extra) {
                // String.valueOf turns a null result into "null".
                result.set(String.valueOf(o));
            }

            @Override
            public void onError(Throwable e) {
                // An error is stored as its text, which answer's JSON parse rejects, so an error
                // fails the test.
                result.set(String.valueOf(e));
            }
        };
    }
}
