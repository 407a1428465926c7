/*
 * Customer-service section: a switch text and a contact email, both null when absent.
 */
package com.melleria.config.entity;

public class CustomerServiceConfig {
    private String openSwitch;
    private String email;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getEmail() {
        return email;
    }
}
