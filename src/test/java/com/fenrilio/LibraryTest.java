/*
 * Exercises helper libraries directly. Order-id decryption and cookie hashing are checked against
 * fixed expected values. The HTTP request builder is checked against a local stub server that
 * echoes each request back as JSON. A serial executor is checked to run one task, keep one waiting
 * and drop the rest. Every HTTP check goes through answer, which runs the request asynchronously
 * and blocks on a latch until a callback fires; send then parses the returned string as the echo
 * JSON.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melleria.sdk.plug.util.OrderUtils;
import com.melleria.sdk.utils.CookieUtil;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.Callback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import peldatra.SerialExecutor;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Echo endpoint on the fixed local port that StubServer.start listens on.
     */
    private static final String ECHO = "http://127.0.0.1:38765/echo";

    @Test
    public void orderIdsAndCookies() {
        // DES with the sign key of "A123%xyz"
        assertEquals("A123", OrderUtils.getDecryptedOrderId("o/011XsYfMHbi6gmoQOYRA=="));
        // An id not in the encrypted form comes back unchanged.
        assertEquals("LT1001", OrderUtils.getDecryptedOrderId("LT1001"));
        // MD5 of the values and the cookie key, of "(m%p%k)"
        assertEquals("850e0dde90eed08a0af34e30a1fb1eb8", CookieUtil.createPayCookie("s", "d", "1"));
        assertEquals("cc32e15b03f8c194c45081ff94d04b43", CookieUtil.encryptLoginCookie("m", "p", "k"));
    }

    @Test
    public void httpManagerSendsEveryMethod() throws Exception {
        // Must run before any request, since every URL in this test points at this server.
        StubServer.start();
        JSONObject get = send(HttpManager.getInstanse().httpRequest().get().url(ECHO).addParam("a", "1").addHeader("X-Test", "t"));
        assertEquals("GET", get.getString("method"));
        assertEquals("1", get.getJSONObject("params").getString("a"));
        // The echo reports header names in lower case, so "X-Test" is read back as "x-test".
        assertEquals("t", get.getJSONObject("headers").getString("x-test"));
        JSONObject post = send(HttpManager.getInstanse().httpRequest().post().url(ECHO).addParam("a", "1 2"));
        // Form posts are URL-encoded: the space in "1 2" becomes "+", giving the body a=1+2.
        assertEquals("a=1+2", post.getString("body"));
        assertEquals("{\"b\":2}", send(HttpManager.getInstanse().httpRequest().postJson().url(ECHO).addJsonStr("{\"b\":2}")).getString("body"));
        // Without addJsonStr, postJson builds the JSON body from the params, so addParam("a", "1")
        // becomes {"a":"1"}.
        assertEquals("{\"a\":\"1\"}", send(HttpManager.getInstanse().httpRequest().postJson().url(ECHO).addParam("a", "1")).getString("body"));
        assertEquals("DELETE", send(HttpManager.getInstanse().httpRequest().delete().url(ECHO)).getString("method"));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File upload = new File(dir, "up.bin");
        // Three hundred zero bytes, so the size of the echoed part can be checked exactly.
        Files.write(upload.toPath(), new byte[300]);
        JSONObject file = send(HttpManager.getInstanse().httpRequest().postFile().url(ECHO).addParam("a", "1").addFile("f", upload));
        assertEquals("1", file.getJSONObject("params").getString("a"));
        // The file is expected at part index 1 of the multipart body.
        assertEquals("up.bin", file.getJSONArray("parts").getJSONObject(1).getString("filename"));
        assertEquals(300, file.getJSONArray("parts").getJSONObject(1).getInt("size"));

        Object[] download = answer(HttpManager.getInstanse().httpRequest().downloadFile()
                .url("http://127.0.0.1:38765/config/Android/common/common_config.json").saveFilePath(dir.getPath()).setSaveFileName("c.json"));
        // For a download, slot 0 of the answer holds the saved File, which is read back to check
        // its content.
        assertTrue(new String(Files.readAllBytes(((File) download[0]).toPath()), StandardCharsets.UTF_8).contains("serverOnlyConfig"));
        // anything but 2xx is an error with the HTTP code
        assertEquals(404L, answer(HttpManager.getInstanse().httpRequest().get().url("http://127.0.0.1:38765/nothing"))[1]);
    }

    private static JSONObject send(HttpManager.RequestBuilder request) throws Exception {
        // Slot 0 is cast to String, which only holds for a successful text response; an error
        // leaves a Throwable there and the cast fails the test.
        return new JSONObject((String) answer(request)[0]);
    }

    /**
     * Runs the request on its own thread: {result or error, code}.
     */
    private static Object[] answer(HttpManager.RequestBuilder request) throws Exception {
        // Slot 0 gets the result or the Throwable, slot 1 the HTTP code. Both are written on the
        // callback thread before countDown, so they are visible after await returns.
        Object[] answer = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        request.Async().execute(new Callback<Object>() {
            @Override
            public void onError(Throwable e, long code) {
                answer[0] = e;
                answer[1] = code;
                done.countDown();
            }

            @Override
            public void onResponse(Object result, long code, double speed, double timeCost) {
                answer[0] = result;
                answer[1] = code;
                done.countDown();
            }

            @Override
            public void onProgress(int progress, long total, boolean finished) {
            }
        });
        // Fails the test if no callback fires within ten seconds, rather than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void serialExecutorRunsOneKeepsOneAndDropsTheRest() throws Exception {
        SerialExecutor serial = new SerialExecutor();
        List<String> ran = new CopyOnWriteArrayList<>();
        CountDownLatch hold = new CountDownLatch(1);
        serial.execute(() -> {
            try {
                // Holding "a" keeps it active while "b" and "c" are submitted: "b" becomes the one
                // waiting and "c" is dropped.
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ran.add("a");
        });
        serial.execute(() -> ran.add("b"));
        serial.execute(() -> ran.add("c"));
        hold.countDown();
        // active is null once nothing runs, and by then the list must be exactly "a", "b".
        Boot.waitFor(() -> serial.active == null);
        assertEquals(Arrays.asList("a", "b"), ran);
        // a task that throws still lets the waiting one run
        serial.execute(() -> {
            throw new IllegalStateException("fails");
        });
        // "d" waits behind the throwing task; seeing it run shows the failure did not stop the
        // executor.
        serial.execute(() -> ran.add("d"));
        Boot.waitFor(() -> ran.contains("d"));
    }
}
