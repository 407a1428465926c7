// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), made by the host from a Bundle: KEY_FROM
// ("from") is the sender, KEY_TITLE ("notification.title") and KEY_BODY ("notification.body") make the
// notification (none when both are absent), every other string entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String KEY_FROM = "from";
    public static final String KEY_TITLE = "notification.title";
    public static final String KEY_BODY = "notification.body";

    private final String mFrom;
    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        mFrom = bundle.getString(KEY_FROM);
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null && !KEY_FROM.equals(key) && !KEY_TITLE.equals(key) && !KEY_BODY.equals(key)) {
                mData.put(key, value);
            }
        }
        String title = bundle.getString(KEY_TITLE);
        String body = bundle.getString(KEY_BODY);
        mNotification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        private Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
