// Stand-in for the customer-service SDK's MessageService (com.qiyukf.unicorn.api.msg), holding the service session in
// memory: sent messages are kept, each customer message gets one auto reply that counts as unread until the service
// screen is opened (clearUnreadCount), and unread-count listeners are told every change of the count.
package com.qiyukf.unicorn.api.msg;

import com.qiyukf.unicorn.api.UnreadCountChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageService {
    private static final List<UnicornMessage> sMessages = new ArrayList<>();
    private static final List<UnreadCountChangeListener> sListeners = new CopyOnWriteArrayList<>();
    private static int sUnreadCount;

    public static void sendMessage(UnicornMessage message) {
        int count;
        synchronized (sMessages) {
            sMessages.add(message);
            sMessages.add(new UnicornMessage(message.getSessionId(), "Received: " + message.getContent(), true));
            count = ++sUnreadCount;
        }
        notifyUnreadCount(count);
    }

    public static List<UnicornMessage> getMessages() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    public static void clearUnreadCount() {
        synchronized (sMessages) {
            if (sUnreadCount == 0) {
                return;
            }
            sUnreadCount = 0;
        }
        notifyUnreadCount(0);
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (!add) {
            sListeners.remove(listener);
        } else if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    private static void notifyUnreadCount(int count) {
        for (UnreadCountChangeListener listener : sListeners) {
            listener.onUnreadCountChange(count);
        }
    }
}
