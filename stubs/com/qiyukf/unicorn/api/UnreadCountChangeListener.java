// Stand-in for the customer-service SDK's UnreadCountChangeListener (com.qiyukf.unicorn.api): told the unread count.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {

    void onUnreadCountChange(int count);
}
