// Stand-in for the customer-service SDK's UnicornMessageBuilder (com.qiyukf.unicorn.api.msg): builds customer messages.
package com.qiyukf.unicorn.api.msg;

import java.util.UUID;

public class UnicornMessageBuilder {
    // One service session per process.
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }

    public static UnicornMessage buildTextMessage(String sessionId, String text) {
        return new UnicornMessage(sessionId, text, false);
    }
}
