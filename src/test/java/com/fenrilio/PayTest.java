/*
 * Runs the in-app purchase path against the billing stub and the local server, then calls private
 * OrderManager methods by reflection to check how each server answer becomes a pay event. Events
 * posted on MBus are collected into the events list by a listener that a test registers itself and
 * tearDown removes. Results meant for the game are read back with Boot.unity under their callback
 * name. The billing stub keeps its paid flag and its purchases in static fields, so the paid test
 * resets the flag in a finally block.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.melleria.sdk.plug.pay.data.PayCommunicateDataBean;
import com.melleria.sdk.plug.pay.manager.OrderManager;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A copy-on-write list, because events from the notify request arrive off the test thread
     * while the test reads and clears the list.
     */
    private final List<PayCommunicateDataBean> events = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so the same instance that is registered is the one unregistered in tearDown.
     */
    private final SingleCall<PayCommunicateDataBean> listener = events::add;

    @After
    public void tearDown() {
        // Runs after every test, so a listener registered in one test cannot collect events in the
        // next.
        MBus.getDefault().unregister(listener);
    }

    @Test
    public void productInfoIsKeyedByTheIdsTheStoreHolds() throws Exception {
        // The product ids travel as a JSON array encoded inside a string value, which is why the
        // inner quotes are escaped twice.
        Boot.start().requestProductInfo("r1", "{\"productInfo\":\"[\\\"gem_60\\\",\\\"gem_300\\\",\\\"nope\\\"]\"}");

        JSONObject info = new JSONObject(Boot.unity("onProductInfoResult"));
        assertEquals("$0.99", info.getJSONObject("gem_60").getString("price_string"));
        // Price is an integer in hundredths of the currency unit: "$0.99" gives 99, and gem_300
        // gives 499.
        assertEquals(99, info.getJSONObject("gem_60").getInt("price"));
        assertEquals("USD", info.getJSONObject("gem_60").getString("price_currency"));
        assertEquals(499, info.getJSONObject("gem_300").getInt("price"));
        // An id the store catalog does not hold is left out of the result, not given an empty
        // entry.
        assertFalse(info.has("nope"));
    }

    @Test
    public void payIsVerifiedByTheServerAndConsumedOnlyWhenPaid() throws Exception {
        MainActivity main = Boot.start();
        // Logs in with a Google account named after System.nanoTime(), so each run gets a new
        // account, and its sdkUserId becomes the order's userId.
        String order = "{\"productId\":\"gem_300\",\"userId\":\"" + LoginTest.loginWithGoogle(main, "pay-" + System.nanoTime(), "Payer").getString("sdkUserId") + "\",\"money\":\"4.99\",\"currency\":\"USD\","
                + "\"orderId\":\"o-1\",\"roleId\":\"r-1\",\"zoneId\":\"z1\",\"productName\":\"300 gems\"}";

        // The billing stub is unpaid by default, so this first attempt is cancelled and reported
        // with status "2".
        main.pay(order);
        assertEquals("2", new JSONObject(Boot.unity("onPayResult")).getString("status"));

        JSONObject paid;
        // The flag is static, so it is reset in finally; otherwise a failing assertion would leave
        // later tests paying.
        BillingClient.setTestPaid(true);
        try {
            main.pay(order);
            paid = new JSONObject(Boot.unity("onPayResult"));
        } finally {
            BillingClient.setTestPaid(false);
        }
        assertEquals("1", paid.getString("status"));
        JSONObject data = paid.getJSONObject("data");
        assertEquals("o-1", data.getString("gameOrderNo"));
        // The order said "4.99", yet the reported money is expected to be "4".
        assertEquals("4", data.getString("money"));
        assertEquals("gem_300", data.getString("productId"));
        assertTrue(data.getString("leitingNo").startsWith("LT"));
        String token = new JSONObject(data.getString("reportData")).getString("purchaseToken");
        // Consumption is asynchronous, so the test waits until the stub has recorded this
        // purchase's own token as consumed. That also checks that the purchase reported to the
        // game is the one consumed.
        Boot.waitFor(() -> BillingClient.getTestConsumedTokens().contains(token));
    }

    @Test
    public void orderAnswerBecomesOnePayEvent() throws Exception {
        MainActivity main = Boot.start();
        // A pay with no product id gives a status "2" result; the listener is registered only
        // afterwards, so that pay's events are not counted below.
        main.pay("{\"userId\":\"1\",\"money\":\"1\"}");
        assertTrue(Boot.unity("onPayResult").contains("\"status\":\"2\""));

        MBus.getDefault().register(PayCommunicateDataBean.class, listener);
        // answer, action, leitingNo (action "1") or status, message part
        String[][] cases = {
                {"{\"status\":\"1\",\"data\":{\"leitingNo\":\"LT1\"}}", "1", "LT1", null},
                {"{\"status\":\"1\",\"data\":\"{\\\"leitingNo\\\":\\\"LT2\\\"}\"}", "1", "LT2", null},
                {"{\"status\":\"1\"}", "4", "-3", "[-206]"},
                {"{\"status\":\"1\",\"data\":{\"x\":\"y\"}}", "4", "-4", "[-208]"},
                {"{\"status\":\"1\",\"data\":{\"leitingNo\":5}}", "4", "-4", "[-214]"},
                {"{\"data\":{}}", "4", null, "[-205]"},
                {"", "4", "-3", "[-215]"},
                {"<html>", "4", "-4", "[-214]"},
                {"{\"status\":\"10001\"}", "4", "10001", "[-213]"},
                {"{\"status\":\"20037\",\"data\":{\"a\":\"b\"}}", "4", "-4", "[-212]"},
        };
        for (String[] c : cases) {
            events.clear();
            Bundle bundle = new Bundle();
            // Each answer goes straight to the private dealOrderResponseData with an empty order
            // map and a fresh Bundle, which receives the leitingNo on success.
            call("dealOrderResponseData", c[0], new HashMap<>(), bundle);
            // Every answer, good or malformed, must give exactly one event; the answer text is the
            // assertion message, so a failure names its case.
            assertEquals(c[0], 1, events.size());
            PayCommunicateDataBean event = events.get(0);
            assertEquals(c[0], c[1], event.getActionType());
            // Action "1" is success, and the leitingNo is taken from data whether data is an
            // object or a string holding JSON. Any other action here is "4", a failure with the
            // table's status and message code; for example {"status":"1"} without data gives
            // status "-3" and a message containing "[-206]".
            if ("1".equals(c[1])) {
                assertEquals(c[0], c[2], bundle.getString("leitingNo"));
            } else {
                assertEquals(c[0], c[2], event.getStatus());
                assertTrue(c[0] + " " + event.getMessage(), event.getMessage().contains(c[3]));
            }
        }
    }

    @Test
    public void notifyAnswerIsFinalOrRetriedThenNotDone() throws Exception {
        Boot.start();
        MBus.getDefault().register(PayCommunicateDataBean.class, listener);
        List<String> answers = new CopyOnWriteArrayList<>();
        // Receives the final verdict string, "done" or "not_done".
        SingleCall<String> done = answers::add;
        // answer, final, done, status
        String[][] cases = {
                {"{\"status\":\"20015\"}", "true", "done", "20015"},
                {"{\"status\":\"30001\"}", "true", "not_done", "30001"},
                {"{\"status\":\"70007\"}", "true", "not_done", "70007"},
                {"{\"status\":\"99\"}", "true", "done", "99"},
                {"{\"status\":\"error\"}", "false", null, null},
                {"{\"status\":1}", "false", null, null},
                {"bad", "false", null, null},
        };
        for (String[] c : cases) {
            events.clear();
            answers.clear();
            // dealNotifyResponseData returns true for a final answer, which calls done once and
            // posts one action "4" event carrying the answer's status. For example, 30001 and
            // 70007 give "not_done", while 20015 and 99 give "done". A non-numeric status, a
            // number instead of a string, or non-JSON returns false and reports nothing.
            assertEquals(c[0], Boolean.valueOf(c[1]), call("dealNotifyResponseData", "LT1", "gem_60", c[0], "{}", done));
            assertEquals(c[0], c[2] == null ? 0 : 1, answers.size());
            assertEquals(c[0], c[2] == null ? 0 : 1, events.size());
            if (c[2] != null) {
                assertEquals(c[0], c[2], answers.get(0));
                assertEquals(c[0], c[3], events.get(0).getStatus());
                assertEquals(c[0], "4", events.get(0).getActionType());
            }
        }

        // a success reports the verified order, though another order was placed after it
        Map<String, Object> first = new HashMap<>();
        first.put("gameOrderNo", "o-7");
        first.put("amount", 4);
        first.put("currency", "USD");
        // LT7 is registered with its order details (o-7, amount 4, USD), then LT8 is placed after
        // it with an empty map.
        call("dealOrderResponseData", "{\"status\":\"1\",\"data\":{\"leitingNo\":\"LT7\"}}", first, new Bundle());
        call("dealOrderResponseData", "{\"status\":\"1\",\"data\":{\"leitingNo\":\"LT8\"}}", new HashMap<>(), new Bundle());
        events.clear();
        // The success notify for LT7 must report LT7's stored details, not those of the later LT8
        // order; amount 4 comes back as money "4".
        call("dealNotifyResponseData", "LT7", "gem_300", "{\"status\":\"1\"}", "{}", done);
        Bundle paid = events.get(0).getDataBundle();
        assertEquals("LT7 o-7 4 USD gem_300", String.join(" ", paid.getString("leitingNo"), paid.getString("gameOrderNo"),
                paid.getString("money"), paid.getString("currency"), paid.getString("productId")));

        // an answer that is not final (the echo has no status), then an HTTP error: retried, then "not_done"
        Map<String, String> params = new HashMap<>();
        // The smallest set of request fields the notify request is built from in this test.
        params.put("data", "{}");
        params.put("sign", "s");
        params.put("developerPayload", "LT1");
        params.put("token", "t");
        // "/echo" answers with a body that has no status, so it is not final; "/nope" is an HTTP
        // error. Both must end in "not_done" with status "2", and the message ends in (-202) or
        // (-201) respectively.
        String[][] failures = {{"/echo", "(-202)"}, {"/nope", "(-201)"}};
        for (String[] f : failures) {
            events.clear();
            answers.clear();
            // Sent to the local server on port 38765; the result arrives off the test thread,
            // hence the wait for the first event.
            call("doSeaGooglePayNotify", "LT1", "gem_60", params, "http://127.0.0.1:38765" + f[0], "{}", 2, done);
            Boot.waitFor(() -> !events.isEmpty());
            assertEquals("[not_done]", answers.toString());
            assertEquals("2", events.get(0).getStatus());
            assertTrue(events.get(0).getMessage().endsWith(f[1]));
        }
    }

    /**
     * Invokes a private OrderManager method on its singleton, found by name. It takes the first
     * declared method with that name, so the name must not be overloaded. The arguments must match
     * that method's parameters in order and type, or invoke throws IllegalArgumentException;
     * exceptions thrown inside arrive wrapped in InvocationTargetException.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method method : OrderManager.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(OrderManager.getInstance(), args);
            }
        }
        // Reached only when no declared method has the name; inherited methods are not searched.
        throw new NoSuchMethodException(name);
    }
}
