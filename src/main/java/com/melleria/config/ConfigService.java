/*
 * Singleton that exposes the config registered on BaseManager as typed sections and combines it
 * with the manifest game settings. Each IConfig getter calls section, which looks up one key in
 * the config map and binds the value to its entity through Gson; nothing is cached, so every call
 * parses again. getGameInfo takes the game settings from ConfigRequest and sets their media from
 * the agent section when one is present. Lookups return null instead of throwing when the config
 * or the key is missing or the parse fails.
 */
package com.melleria.config;

import com.google.gson.Gson;
import com.melleria.base.BaseManager;
import com.melleria.config.entity.AgentConfig;
import com.melleria.config.entity.BackupDomainsConfig;
import com.melleria.config.entity.BirthyearConfig;
import com.melleria.config.entity.CustomerServiceConfig;
import com.melleria.config.entity.GameConfig;
import com.melleria.config.entity.IPResolutionConfig;
import com.melleria.config.entity.LogConfig;
import com.melleria.config.entity.MainlandInterceptConfig;
import com.melleria.config.entity.PrivacyConfig;
import com.melleria.config.entity.SdkDomainConfig;
import com.melleria.config.entity.SilentLoginConfig;
import com.melleria.config.task.ConfigRequest;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.config.delegate.ConfigData;
import com.pellarix.framework.log.MLog;

/**
 * Read access to the game settings and to the config registered with BaseManager.
 */
public class ConfigService {
    private static final ConfigService INSTANCE = new ConfigService();

    /**
     * Reads the registered config on every call, so a refreshed config is seen at once.
     */
    private final IConfig mConfigInfo = new IConfig() {
        @Override
        public AgentConfig getAgentConfig() {
            return section("agentConfig", AgentConfig.class);
        }

        @Override
        public BackupDomainsConfig getBackupDomainsConfig() {
            return section("backupDomainsConfig", BackupDomainsConfig.class);
        }

        @Override
        public BirthyearConfig getBirthyearConfig() {
            return section("birthyearConfig", BirthyearConfig.class);
        }

        @Override
        public CustomerServiceConfig getCustomerServiceConfig() {
            return section("customerServiceConfig", CustomerServiceConfig.class);
        }

        @Override
        public IPResolutionConfig getIPResolutionConfig() {
            return section("ipResolutionConfig", IPResolutionConfig.class);
        }

        @Override
        public LogConfig getLogConfig() {
            return section("logConfig", LogConfig.class);
        }

        @Override
        public MainlandInterceptConfig getMainlandInterceptConfig() {
            return section("mainlandInterceptConfig", MainlandInterceptConfig.class);
        }

        @Override
        public PrivacyConfig getPrivacyConfig() {
            return section("privacyConfig", PrivacyConfig.class);
        }

        @Override
        public SdkDomainConfig getSdkDomainConfig() {
            return section("sdkDomainConfig", SdkDomainConfig.class);
        }

        @Override
        public SilentLoginConfig getSilentLoginConfig() {
            return section("silentLoginConfig", SilentLoginConfig.class);
        }
    };

    private ConfigService() {
    }

    public static ConfigService getService() {
        return INSTANCE;
    }

    /**
     * The manifest settings, with media taken from the config's agentConfig.agentId.
     */
    public GameConfig getGameInfo() {
        GameConfig gameConfig = ConfigRequest.getInstance().getGameInfo();
        if (gameConfig != null) {
            // Media is set only when the agent section exists. Its agentId can itself be null,
            // which then clears media.
            AgentConfig agentConfig = mConfigInfo.getAgentConfig();
            if (agentConfig != null) {
                gameConfig.setMedia(agentConfig.getAgentId());
            }
        }
        return gameConfig;
    }

    /**
     * Never null; its getters are null while no config is registered.
     */
    public IConfig getConfigInfo() {
        return mConfigInfo;
    }

    /**
     * Parses one section of the config map (a nested map or JSON text) into its entity.
     */
    private static <T> T section(String key, Class<T> clazz) {
        try {
            ConfigData configData = BaseManager.getInstance().getConfigData();
            // No registered config, or a config with no map, reads as every section missing.
            if (configData == null || configData.getConfigData() == null) {
                return null;
            }
            Object value = configData.getConfigData().get(key);
            if (value == null) {
                return null;
            }
            Gson gson = GsonUtil.gson();
            // Text is parsed as JSON, and anything else, such as a nested map, is first turned
            // into a JSON tree and then bound. For example, {"agentId":"7"} as a map or as text
            // both give an AgentConfig with agentId "7".
            return value instanceof String ? gson.fromJson((String) value, clazz) : gson.fromJson(gson.toJsonTree(value), clazz);
        } catch (Exception e) {
            // A bad section is logged with its key and reads as missing, so one malformed section
            // does not affect the others.
            MLog.e("ConfigService_section " + key + ":", e);
            return null;
        }
    }
}
