package com.melleria.sdk.bean;

/**
 * Device info held by SdkConfigManager for the whole SDK; no field of it is read yet.
 */
public class DeviceInfoBean {
}
