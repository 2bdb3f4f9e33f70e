// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

public class OnsConsumerResetOffsetRequest {
    public String groupId;
    public String instanceId;
    public String topic;
    public Integer type;
    public Long resetTimestamp;

    public OnsConsumerResetOffsetRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public OnsConsumerResetOffsetRequest setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public OnsConsumerResetOffsetRequest setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    public String getTopic() {
        return topic;
    }

    public OnsConsumerResetOffsetRequest setType(Integer type) {
        this.type = type;
        return this;
    }

    public Integer getType() {
        return type;
    }

    public OnsConsumerResetOffsetRequest setResetTimestamp(Long resetTimestamp) {
        this.resetTimestamp = resetTimestamp;
        return this;
    }

    public Long getResetTimestamp() {
        return resetTimestamp;
    }
}
