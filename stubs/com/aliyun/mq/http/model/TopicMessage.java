// Stand-in for the message-queue HTTP client type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.mq.http.model;

/**
 * A message to publish; after publishing it carries its id.
 */
public class TopicMessage {
    private String messageTag;
    private String messageKey;
    private String messageBody;
    private String messageId;

    public String getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(String messageTag) {
        this.messageTag = messageTag;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
