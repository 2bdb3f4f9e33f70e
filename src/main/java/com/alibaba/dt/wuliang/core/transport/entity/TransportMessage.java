/*
 * Pairs a MessageType tag with a string body. TransportClient turns the whole object into JSON, so
 * for SUB_TASK messages the body is JSON nested inside JSON.
 */
package com.alibaba.dt.wuliang.core.transport.entity;

import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.google.gson.Gson;

public class TransportMessage {
    private static final Gson GSON = GsonUtil.getGson();
    private MessageType messageType;
    private String messageBody;

    public TransportMessage(MessageType type, String messageBody) {
        this.messageType = type;
        this.messageBody = messageBody;
    }

    /**
     * Defaults the type to STRING.
     */
    public TransportMessage(String messageBody) {
        this.messageType = MessageType.STRING;
        this.messageBody = messageBody;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType type) {
        this.messageType = type;
    }

    /**
     * Parses the stored body into clazz with the shared Gson on each call, so the body must be
     * valid JSON for that type.
     */
    public<T> T getMessageBody(Class<T> clazz) {
        return GSON.fromJson(messageBody, clazz);
    }

    public String getMessageBody() {
        return messageBody;
    }

    /**
     * Strings are kept as they are and anything else becomes JSON: setMessageBody("abc") stores
     * abc, while a map from a to 1 stores {"a":1}.
     */
    public <T> void setMessageBody(T message) {
        if (message instanceof String) {
            messageBody = (String) message;
        } else {
            messageBody = GSON.toJson(message);
        }
    }
}
