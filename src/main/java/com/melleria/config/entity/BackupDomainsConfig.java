/*
 * Config section holding the backup-domain switch and the two domain lists, bound by Gson. Unlike
 * BackupDomainsModel, it gives no default switch.
 */
package com.melleria.config.entity;

public class BackupDomainsConfig {
    private String openSwitch;
    private String sdkConfigBackupDomains;
    private String businessBackupDomains;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getSdkConfigBackupDomains() {
        return sdkConfigBackupDomains;
    }

    public String getBusinessBackupDomains() {
        return businessBackupDomains;
    }
}
