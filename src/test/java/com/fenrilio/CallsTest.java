/*
 * Tests the calls Unity makes into MainActivity and the PlugRouter and interceptor chain behind
 * them, against the stub server that Boot.start runs. Results come back either as return values of
 * the sync calls or as JSON Unity messages read with Boot.unity. ConfigTest.routed records routed
 * calls so a test can see which funcs ran and with what arguments. IpOff supplies an env config
 * through ConfigTest.EnvApp so that IP attribution is switched off for the one test that uses it.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.melleria.base.BaseManager;
import com.melleria.sdk.constant.OverseaBaseConstant.MainlandIntercept;
import com.melleria.sdk.utils.PhoneUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.plug.PlugRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * openSwitch "0" in ipResolutionConfig switches IP attribution off for the app this test runs.
     */
    public static class IpOff extends ConfigTest.EnvApp {
        @Override
        String env() {
            return "{\"ipResolutionConfig\": {\"openSwitch\": \"0\"}}";
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mainlandSwitchAnswersAndTheAreaCheckFollowsIt() {
        // Recording starts before the start so the config refresh it triggers is seen by
        // refreshed.
        List<String> calls = ConfigTest.routed();
        MainActivity main = Boot.start();
        // The mainland map is fetched only after the refresh, so the map edited below is the one
        // the later checks read.
        ConfigTest.refreshed(calls);
        Map<String, Object> mainland = (Map<String, Object>) BaseManager.getInstance().getConfigData().getConfigData().get("mainlandInterceptConfig");
        // the bundled channel config lets the game decide; a check URL that does not answer means the mainland
        mainland.put("url", "http://127.0.0.2/mainland");
        // The area check runs in the background, so the mainland area is awaited rather than read.
        main.openMainlandIntercept(true);
        Boot.waitFor(() -> MainlandIntercept.AREA_MAINLAND.equals(PhoneUtil.getUserArea()));
        // Switching off sets the overseas area at once, with no check.
        main.openMainlandIntercept(false);
        assertEquals(MainlandIntercept.AREA_OVERSEAS, PhoneUtil.getUserArea());
        // While gameSwitch lets the game decide, the answer is the game's own "1" or "0".
        assertEquals("1", main.executeSDKFuncSync("switchMainlandIntercept", new String[]{"1"}));
        assertEquals("0", main.executeSDKFuncSync("switchMainlandIntercept", new String[]{"0"}));
        // other values, or a config that does not let the game decide, answer the SDK's own setting
        assertEquals("1", main.executeSDKFuncSync("switchMainlandIntercept", new String[]{"x"}));
        mainland.put("gameSwitch", "0");
        // With gameSwitch "0", the game's "0" is ignored and the SDK's "1" stands.
        assertEquals("1", main.executeSDKFuncSync("switchMainlandIntercept", new String[]{"0"}));
        mainland.put("sdkSwitch", "0");
        // sdkSwitch "0" becomes the answer even when the game asks for "1".
        assertEquals("0", main.executeSDKFuncSync("switchMainlandIntercept", new String[]{"1"}));
    }

    @Test
    public void reportsReachReportEventWhichAnswersStatus1() throws Exception {
        MainActivity main = Boot.start();
        // routed comes after the start here, so only this test's reports are recorded.
        List<String> calls = ConfigTest.routed();
        main.submitdata("commonevent", "{\"eventKey\":\"k\",\"eventValue\":\"v\"}");
        main.SdkEventReport("p", "1", "cb");
        // The commonevent submitdata reaches reportEvent with channel "all" and the JSON's
        // eventKey and eventValue. SdkEventReport passes its three values unchanged.
        assertTrue(calls.containsAll(Arrays.asList("reportEvent[all, k, v]", "reportEvent[p, 1, cb]")));
        main.executeSDKFuncAsync("onReport", "reportEvent", new String[]{"p", "1", "cb"});
        assertEquals("1", new JSONObject(Boot.unity("onReport")).getString("status"));
        // too few values
        main.executeSDKFuncAsync("onReport", "reportEvent", new String[]{"p"});
        assertEquals("2", new JSONObject(Boot.unity("onReport")).getString("status"));
    }

    @Test
    public void devicesInfoAndIpAttribution() throws Exception {
        MainActivity main = Boot.start();
        // The argument picks a group of fields: 1 gives device and app, 5 gives game and SDK, and
        // an unknown number gives an empty object.
        assertEquals("robolectric", main.GetDevicesInfo("1").getString("model"));
        assertEquals("1.0", main.GetDevicesInfo("1").getString("appVersion"));
        assertEquals("1001", main.GetDevicesInfo("5").getString("game"));
        assertEquals("2.1.0", main.GetDevicesInfo("5").getString("sdkVersion"));
        assertEquals(0, main.GetDevicesInfo("9").length());
        // The attribution answer carries the loopback address the stub server saw.
        main.executeSDKFuncAsync("onIp", "IPAnalyzePlugin", new String[]{"getAttribution"});
        JSONObject ip = new JSONObject(Boot.unity("onIp"));
        assertEquals("1", ip.getString("status"));
        assertEquals("127.0.0.1", ip.getJSONObject("data").getString("ip"));
    }

    @Test
    @Config(application = IpOff.class)
    public void ipAttributionSwitchedOffAnswers30() throws Exception {
        MainActivity main = Boot.start();
        main.executeSDKFuncAsync("onIp", "IPAnalyzePlugin", new String[]{"getAttribution"});
        // With the switch off, the answer is status 30.
        assertEquals("30", new JSONObject(Boot.unity("onIp")).getString("status"));
    }

    @Test
    public void genericCallsReachFuncsAndPlugInsAndUnknownNamesOnlyLog() {
        MainActivity main = Boot.start();
        // A sync call can name a func such as getGame, or a plug-in with the function as its first
        // argument.
        assertEquals("1001", main.executeSDKFuncSync("getGame", new String[0]));
        assertEquals("http://127.0.0.1:38765/config", main.executeSDKFuncSync("CompanyentityPlugin", new String[]{"getConfigUrl"}));
        // Unknown names give null to a sync call and nothing to Unity for an async one. Each call
        // logs one error, hence exactly two such lines.
        assertNull(main.executeSDKFuncSync("noSuchFunc", new String[]{"a"}));
        main.executeSDKFuncAsync("onNothing", "noSuchFunc", new String[0]);
        assertEquals(2, ShadowLog.getLogsForTag("MelleRiaSdk").stream()
                .filter(log -> log.type == Log.ERROR && log.msg.contains("SDK func not found: noSuchFunc")).count());
    }

    @Test
    public void routerTakesPlugInFunctionsOrFuncsSpreadsArraysAndAnswersUnknownNames() {
        PlugRouter router = PlugRouter.getRouter();
        // A one-element array lets the anonymous callback hand its result back to the test.
        Object[] answer = new Object[1];
        OptCallBack callBack = new OptCallBack() {
            @Override
            public void onComplete(Object result, Object... extra) {
                answer[0] = result;
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = e;
            }
        };
        // a plug-in name takes the function as the first argument; a single Object[] is spread
        assertEquals("http://x", router.executeSDKFuncSync("CompanyentityPlugin", "getLanguageUrl", new Object[]{"http://x"}));
        // else the name is a func; async passes the callback first, the rest fills varargs
        router.executeSDKFuncAsync(callBack, "reportEvent", new Object[]{"a", "b", "c"});
        // The answer text names each value, showing that a, b and c filled the three parameters in
        // order.
        assertTrue(String.valueOf(answer[0]).contains("channels[a] , eventKey[b] , eventValue[c]"));
        // unknown names or functions, and arguments that fit no method
        assertNull(router.executeSDKFuncSync("noSuchFunc"));
        assertNull(router.executeSDKFuncSync("CompanyentityPlugin", "noSuchFunction"));
        assertNull(router.executeSDKFuncSync("getGame", "extra"));
        // Async passes the callback first, and getGame takes no argument, so the callback receives
        // NoSuchMethodException.
        router.executeSDKFuncAsync(callBack, "getGame");
        assertTrue(answer[0] instanceof NoSuchMethodException);
        // A null callback with an unknown name must not throw.
        router.executeSDKFuncAsync(null, "noSuchFunc");
    }

    @Test
    public void interceptorsRunByTheirNumberAndAnErrorEndsTheChain() {
        List<Integer> ran = new CopyOnWriteArrayList<>();
        InterceptDepatch chain = InterceptDepatch.intercept();
        // Registered out of order; the launch in Boot.start runs them by number, lowest first.
        for (int n : new int[]{98, 96, 97}) {
            chain.register(n, false, (context, data, back) -> {
                ran.add(n);
                back.onComplete(data);
            });
        }
        Boot.start();
        assertEquals(Arrays.asList(96, 97, 98), ran);
        ran.clear();
        // Registering 97 again replaces the earlier 97, so the list keeps one entry per number.
        chain.register(97, false, (context, data, back) -> {
            ran.add(97);
            throw new IllegalStateException("97 fails");
        });
        // the launcher starts the game all the same
        Boot.start();
        // 98 never runs after 97 throws.
        assertEquals(Arrays.asList(96, 97), ran);
        // Puts back a 97 that passes the data on, so later starts that reach this chain run
        // through to the end.
        chain.register(97, false, (context, data, back) -> back.onComplete(data));
    }
}
