/*
 * Checks how config files left by an earlier run merge when the app starts. EarlierFiles writes a
 * common and a game config into the files directory and drops the timeout from the manifest
 * metadata, all before MainApplication.onCreate loads them. The test then reads the merged config
 * and the request timeout.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.melleria.config.task.ConfigRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Its own class, so the config singletons start new: the config files an earlier run left, and a manifest with no
 * config timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigMergeTest {

    public static class EarlierFiles extends MainApplication {
        @Override
        public void onCreate() {
            // The common file has a null section, an empty customer-service section and showLogcat
            // "1"; the game file supplies the email.
            write("config/common/common_config.json", "{\"privacyConfig\": null, \"customerServiceConfig\": {}, \"logConfig\": {\"showLogcat\": \"1\"}}");
            write("config/game/1001/game_config.json", "{\"customerServiceConfig\": {\"email\": \"game@fenrilio.example\"}}");
            // Removed before super.onCreate, so the config code reads metadata without the key.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData
                    .remove("MELLERIA_REQUEST_CONFIG_TIMEOUT");
            super.onCreate();
        }

        private void write(String path, String text) {
            File file = new File(getFilesDir(), path);
            try {
                Files.createDirectories(file.getParentFile().toPath());
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Test
    @Config(application = EarlierFiles.class)
    public void nullsAndEmptySectionsMergeAndAMissingTimeoutKeepsItsDefault() throws Exception {
        IConfig config = ConfigService.getService().getConfigInfo();
        // the file with a null still loads, and a later file fills a section an earlier one left empty
        assertEquals("1", config.getLogConfig().getShowLogcat());
        assertEquals("game@fenrilio.example", config.getCustomerServiceConfig().getEmail());

        // The timeout has no getter and is read by reflection; 4 is the value kept when the
        // manifest has no key.
        Field timeout = ConfigRequest.class.getDeclaredField("mRequestConfigTimeout");
        timeout.setAccessible(true);
        assertEquals(4, timeout.getInt(ConfigRequest.getInstance()));
    }
}
