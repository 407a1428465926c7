/*
 * Plain holder for backup-domain settings, with a setter for each of the three values. Only the
 * switch getter supplies a default.
 */
package com.melleria.base.http;

/**
 * Backup-domain settings handed to HttpNetHelper. The domain lists are JSON array texts.
 */
public class BackupDomainsModel {
    private String openSwitch;
    private String sdkConfigBackupDomains;
    private String businessBackupDomains;

    /**
     * A missing switch reads as "0" (off).
     */
    public String getOpenSwitch() {
        return openSwitch == null ? "0" : openSwitch;
    }

    public void setOpenSwitch(String openSwitch) {
        this.openSwitch = openSwitch;
    }

    /**
     * Returns null when never set, unlike the switch.
     */
    public String getSdkConfigBackupDomains() {
        return sdkConfigBackupDomains;
    }

    public void setSdkConfigBackupDomains(String sdkConfigBackupDomains) {
        this.sdkConfigBackupDomains = sdkConfigBackupDomains;
    }

    public String getBusinessBackupDomains() {
        return businessBackupDomains;
    }

    public void setBusinessBackupDomains(String businessBackupDomains) {
        this.businessBackupDomains = businessBackupDomains;
    }
}
