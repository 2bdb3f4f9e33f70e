// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

public class OnsGroupListRequest {
    public String instanceId;
    public String groupId;
    public String groupType;

    public OnsGroupListRequest setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public OnsGroupListRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public OnsGroupListRequest setGroupType(String groupType) {
        this.groupType = groupType;
        return this;
    }

    public String getGroupType() {
        return groupType;
    }
}
