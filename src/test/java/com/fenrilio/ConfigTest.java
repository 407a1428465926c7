/*
 * Tests how the SDK config is built and refreshed: bundled files copied and merged on first start,
 * env_config.json overrides written by EnvApp subclasses, a server refresh after Boot.start, and
 * backup-domain races in HttpNetHelper. routed and refreshed are also used by other test classes.
 * routed records PlugRouter calls from the moment it is called, and refreshed waits on that record
 * for the reloaded config. host sends an /echo request through a given helper and reduces the
 * outcome to the Host the stub server saw or to the error code, so each backup case is one
 * assertion.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melleria.base.BaseManager;
import com.melleria.base.http.BackupDomainsModel;
import com.melleria.base.http.HttpNetHelper;
import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.plug.PlugRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Writes env_config.json into the app's files before the app starts, where the overrides are read.
     */
    public abstract static class EnvApp extends MainApplication {
        /**
         * The JSON text written as env_config.json; each subclass gives its own overrides.
         */
        abstract String env();

        @Override
        public void onCreate() {
            try {
                // Written before super.onCreate, since the overrides are read while the app
                // starts; a failed write stops the app with UncheckedIOException.
                Files.write(new File(getFilesDir(), "env_config.json").toPath(), env().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.onCreate();
        }
    }

    public static class Overrides extends EnvApp {
        @Override
        String env() {
            return """
                    {"customerServiceConfig": {"email": "env@fenrilio.example"}, "logConfig": "{\\"showLogcat\\": \\"0\\"}",
                     "sdkDomainConfig": {"loginUrl": "http://127.0.0.2:38765"},
                     "backupDomainsConfig": {"openSwitch": "1", "sdkConfigBackupDomains": "[\\"http://127.0.0.2\\", \\"http://localhost\\"]"}}""";
        }
    }

    /**
     * Records every routed call (the reports too, as no report plug-in is installed) from now on.
     */
    static List<String> routed() {
        List<String> calls = new CopyOnWriteArrayList<>();
        // Each entry is the name, the arguments as Arrays.toString, and the error when there is
        // one, for example "reportEvent[p, 1, cb]".
        PlugRouter.getRouter().registerPlugExecuteResultListener((name, args, result, error) ->
                calls.add(name + Arrays.toString(args) + (error == null ? "" : " " + error)));
        return calls;
    }

    /**
     * Waits until the refresh started by interceptor 1 has registered the reloaded config.
     */
    static void refreshed(List<String> calls) {
        // A refresh shows as a load_config_end report whose JSON has loadType "3"; calls must
        // already be recording before the start.
        Boot.waitFor(() -> calls.stream().anyMatch(c -> c.contains("load_config_end") && c.contains("\"loadType\":\"3\"")));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void firstStartCopiesMergesAndRefreshesTheConfig() throws Exception {
        // The application was created before this body runs, so the bundled files are already
        // copied and merged without Boot.start.
        Application app = RuntimeEnvironment.getApplication();
        File common = new File(app.getFilesDir(), "config/common/common_config.json");
        // The common file on disk lacks serverOnlyConfig until a server refresh.
        assertFalse(read(common).contains("serverOnlyConfig"));
        assertTrue(new File(app.getFilesDir(), "config/game/1001/310001_config.json").exists());
        IConfig config = ConfigService.getService().getConfigInfo();
        // Values from the bundled files, before any refresh.
        assertEquals("1", config.getMainlandInterceptConfig().getGameSwitch());
        assertEquals("http://127.0.0.1:38765/mainland", config.getMainlandInterceptConfig().getUrl());
        assertEquals("help-1001@fenrilio.example", config.getCustomerServiceConfig().getEmail());
        assertEquals("1", config.getCustomerServiceConfig().getOpenSwitch());

        List<String> calls = routed();
        Boot.start();
        refreshed(calls);
        // Only the server's config has serverOnlyConfig, so its presence shows that the refresh
        // reached the loaded config.
        assertTrue(BaseManager.getInstance().getConfigData().getConfigData().containsKey("serverOnlyConfig"));
    }

    @Test
    @Config(application = Overrides.class)
    public void envOverridesLieOverTheFilesAndBackupDomainsServeWhatTheMainOnesDoNot() throws Exception {
        List<String> calls = routed();
        MainActivity main = Boot.start();
        refreshed(calls);
        IConfig config = ConfigService.getService().getConfigInfo();
        // The env email lies over the file's, while openSwitch from the files stays "1".
        assertEquals("env@fenrilio.example", config.getCustomerServiceConfig().getEmail());
        assertEquals("1", config.getCustomerServiceConfig().getOpenSwitch());
        // JSON text merges as an object
        assertEquals("0", config.getLogConfig().getShowLogcat());
        // simpleMode is not in the override, so the files' value is kept beside the overridden
        // showLogcat.
        assertEquals("1", config.getLogConfig().getSimpleMode());
        assertTrue(calls.toString().contains("raceForBackupDomains_success, {\"targetUrl\":\"http://localhost\"}"));

        // the login host does not answer: the request goes again to the business backup that won its race,
        // and the login goes on to the policy dialog
        main.openNoFeelLogin(true);
        main.login();
        Boot.waitFor(() -> LoginTest.find("Agree"));
        main.openNoFeelLogin(false);
        // The business winner is named with its port.
        assertTrue(calls.toString().contains("raceForBackupDomains_success, {\"targetUrl\":\"http://localhost:38765\"}"));
    }

    @Test
    public void backupRacesTakeTheFirstDomainThatAnswersWithTheRequestsPortUnlessItNamesOne() throws Exception {
        StubServer.start();
        HttpNetHelper net = HttpNetHelper.getInstance();
        net.setBackupDomains(model("1", "[\"http://127.0.0.2\", \"http://localhost\"]", "[\"http://localhost:38765\"]"));
        // config requests go to the backups only
        assertEquals("localhost:38765", host(cb -> net.supportBackupDomainsRequestForSdkConfig(false, echo("http://127.0.0.1:38765"), cb)));
        // a business request whose host does not answer goes to the winner, and later ones straight there
        assertEquals("localhost:38765", host(cb -> net.supportBackupDomainsRequestForBusiness(echo("http://127.0.0.2:38765"), cb)));
        assertEquals("localhost:38765", host(cb -> net.supportBackupDomainsRequestForBusiness(echo("http://127.0.0.1:38765"), cb)));

        // lists that are empty or not JSON keep the domains
        net.setBackupDomains(model("1", "not json", "[]"));
        assertEquals("localhost:38765", host(cb -> net.supportBackupDomainsRequestForSdkConfig(false, echo("http://127.0.0.1:38765"), cb)));
        // a switch other than "1" sends requests as they are, and the SDK cannot reopen it
        net.setBackupDomains(model("0", null, null));
        net.setIsOpen(true);
        assertEquals("127.0.0.1:38765", host(cb -> net.supportBackupDomainsRequestForSdkConfig(false, echo("http://127.0.0.1:38765"), cb)));
        // no backup answers
        net.setBackupDomains(model("1", "[\"http://127.0.0.2\"]", null));
        // No backup answers, so the request fails with -500, which host returns as text.
        assertEquals("-500", host(cb -> net.supportBackupDomainsRequestForSdkConfig(false, echo("http://127.0.0.1:38765"), cb)));
        // Leaves the shared helper switched off, so later requests go where they are sent.
        net.setBackupDomains(model("0", null, null));
    }

    private static BackupDomainsModel model(String openSwitch, String sdkConfig, String business) {
        BackupDomainsModel model = new BackupDomainsModel();
        model.setOpenSwitch(openSwitch);
        model.setSdkConfigBackupDomains(sdkConfig);
        model.setBusinessBackupDomains(business);
        return model;
    }

    private static HttpManager.RequestBuilder echo(String domain) {
        // Every request goes to /echo on the given domain, so the answer names the Host the
        // request reached.
        return HttpManager.getInstanse().httpRequest().get().url(domain + "/echo").setTimeout(5);
    }

    /**
     * The Host the stub server's /echo saw, or the error code.
     */
    private static String host(Consumer<StringCallback> request) throws Exception {
        // Completed by whichever callback fires first. An error becomes its code as text, so
        // "-500" and a host compare alike.
        CompletableFuture<String> answer = new CompletableFuture<>();
        request.accept(new StringCallback() {
            @Override
            public void onError(Throwable e, long code) {
                answer.complete(String.valueOf(code));
            }

            @Override
            public void onResponse(String body, long code, double speed, double timeCost) {
                try {
                    // /echo answers JSON holding the request headers; a body in another form fails
                    // the future, and get rethrows that failure.
                    answer.complete(new JSONObject(body).getJSONObject("headers").getString("host"));
                } catch (Exception e) {
                    answer.completeExceptionally(e);
                }
            }
        });
        // Waits at most 20 seconds; a callback that never fires gives TimeoutException.
        return answer.get(20, TimeUnit.SECONDS);
    }
}
