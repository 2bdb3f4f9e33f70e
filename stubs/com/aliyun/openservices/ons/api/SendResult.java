// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api;

public class SendResult {
    private String topic;
    private String messageId;

    public SendResult(String topic, String messageId) {
        this.topic = topic;
        this.messageId = messageId;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessageId() {
        return messageId;
    }
}
