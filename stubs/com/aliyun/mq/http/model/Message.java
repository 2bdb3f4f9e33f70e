// Stand-in for the message-queue HTTP client type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.mq.http.model;

/**
 * A consumed message with the handle that acknowledges it.
 */
public class Message {
    private String messageId;
    private String messageTag;
    private String messageKey;
    private String messageBody;
    private String receiptHandle;

    public Message(String messageId, String messageTag, String messageKey, String messageBody, String receiptHandle) {
        this.messageId = messageId;
        this.messageTag = messageTag;
        this.messageKey = messageKey;
        this.messageBody = messageBody;
        this.receiptHandle = receiptHandle;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTag() {
        return messageTag;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getMessageBodyString() {
        return messageBody;
    }

    public String getReceiptHandle() {
        return receiptHandle;
    }

    @Override
    public String toString() {
        return "Message[id=" + messageId + ", tag=" + messageTag + ", key=" + messageKey + "]";
    }
}
