/*
 * Delivers each posted event to subscribers registered for the event's class or a supertype,
 * calling them on the posting thread. Subscribers are keys in a concurrent map, so registering the
 * same callback again replaces its event type rather than adding a second entry.
 */
package com.pellarix.framework.eventbus;

import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件总线：事件按类型投递给订阅者，在发送者所在线程执行
 */
public class MBus {
    private static final MBus DEFAULT = new MBus();

    private final Map<SingleCall<?>, Class<?>> mSubscribers = new ConcurrentHashMap<>();

    public static MBus getDefault() {
        return DEFAULT;
    }

    public <T> void register(Class<T> eventType, SingleCall<T> subscriber) {
        mSubscribers.put(subscriber, eventType);
    }

    public void unregister(SingleCall<?> subscriber) {
        mSubscribers.remove(subscriber);
    }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        for (Map.Entry<SingleCall<?>, Class<?>> entry : mSubscribers.entrySet()) {
            // isInstance also matches subclasses, and a null event matches no subscriber.
            if (entry.getValue().isInstance(event)) {
                try {
                    ((SingleCall<Object>) entry.getKey()).call(event);
                } catch (Exception e) {
                    // A failing subscriber is logged and the loop goes on to the remaining
                    // subscribers.
                    MLog.e("MBus subscriber failed", e);
                }
            }
        }
    }
}
