/*
 * Holds sdkSwitch, which LoginHelper treats as silent login on when it equals "1" and the game set
 * nothing.
 */
package com.melleria.config.entity;

public class SilentLoginConfig {
    private String sdkSwitch;

    public String getSdkSwitch() {
        return sdkSwitch;
    }
}
