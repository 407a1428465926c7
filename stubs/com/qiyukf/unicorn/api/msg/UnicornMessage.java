// Stand-in for a message of the customer-service SDK (com.qiyukf.unicorn.api.msg): text in a session, from the
// customer or from the service.
package com.qiyukf.unicorn.api.msg;

public class UnicornMessage {
    private final String mSessionId;
    private final String mContent;
    private final boolean mFromService;

    UnicornMessage(String sessionId, String content, boolean fromService) {
        mSessionId = sessionId;
        mContent = content;
        mFromService = fromService;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getContent() {
        return mContent;
    }

    public boolean isFromService() {
        return mFromService;
    }
}
