/*
 * Typed view of the config, with one getter per section. The ConfigService implementation parses
 * again on each call, so callers get a new object each time and a value can change between calls.
 */
package com.melleria.config;

import com.melleria.config.entity.AgentConfig;
import com.melleria.config.entity.BackupDomainsConfig;
import com.melleria.config.entity.BirthyearConfig;
import com.melleria.config.entity.CustomerServiceConfig;
import com.melleria.config.entity.IPResolutionConfig;
import com.melleria.config.entity.LogConfig;
import com.melleria.config.entity.MainlandInterceptConfig;
import com.melleria.config.entity.PrivacyConfig;
import com.melleria.config.entity.SdkDomainConfig;
import com.melleria.config.entity.SilentLoginConfig;

/**
 * Sections of the loaded config. Each getter returns null when its section is missing.
 */
public interface IConfig {

    /**
     * Source of the media value that ConfigService.getGameInfo copies into GameConfig.
     */
    AgentConfig getAgentConfig();

    BackupDomainsConfig getBackupDomainsConfig();

    BirthyearConfig getBirthyearConfig();

    CustomerServiceConfig getCustomerServiceConfig();

    IPResolutionConfig getIPResolutionConfig();

    LogConfig getLogConfig();

    MainlandInterceptConfig getMainlandInterceptConfig();

    PrivacyConfig getPrivacyConfig();

    SdkDomainConfig getSdkDomainConfig();

    SilentLoginConfig getSilentLoginConfig();
}
