// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api;

/**
 * A message: topic, tag, key and body.
 */
public class Message {
    /**
     * Only the constructor sets these; the library's Message also has setters.
     */
    private String topic;
    private String tag;
    private String key;
    private byte[] body;
    private String msgID;

    public Message() {
    }

    public Message(String topic, String tag, String key, byte[] body) {
        this.topic = topic;
        this.tag = tag;
        this.key = key;
        this.body = body;
    }

    public String getTopic() {
        return topic;
    }

    public String getTag() {
        return tag;
    }

    public String getKey() {
        return key;
    }

    public byte[] getBody() {
        return body;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    @Override
    public String toString() {
        return "Message [topic=" + topic + ", tag=" + tag + ", key=" + key + ", msgID=" + msgID
            + ", bodyLength=" + (body == null ? 0 : body.length) + "]";
    }
}
