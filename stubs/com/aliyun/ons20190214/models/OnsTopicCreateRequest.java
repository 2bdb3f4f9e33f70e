// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

public class OnsTopicCreateRequest {
    public String instanceId;
    public String topic;
    public Integer messageType;
    public String remark;

    public OnsTopicCreateRequest setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public OnsTopicCreateRequest setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public OnsTopicCreateRequest setMessageType(Integer messageType) {
        this.messageType = messageType;
        return this;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public OnsTopicCreateRequest setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getRemark() {
        return remark;
    }
}
