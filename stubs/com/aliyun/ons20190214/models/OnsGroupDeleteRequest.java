// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

public class OnsGroupDeleteRequest {
    public String instanceId;
    public String groupId;

    public OnsGroupDeleteRequest setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public OnsGroupDeleteRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }
}
