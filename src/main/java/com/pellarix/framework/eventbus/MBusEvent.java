/*
 * Generic bus event holding a message-type string and a data object; both can only be set in this
 * class.
 */
package com.pellarix.framework.eventbus;

/**
 * 通用事件：消息类型 + 数据
 */
public class MBusEvent {
    private String msgType;
    private Object data;

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
