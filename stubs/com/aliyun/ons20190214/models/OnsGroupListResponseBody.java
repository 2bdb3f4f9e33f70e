// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

import java.util.List;

public class OnsGroupListResponseBody {
    public OnsGroupListResponseBodyData data;

    public OnsGroupListResponseBodyData getData() {
        return data;
    }

    public static class OnsGroupListResponseBodyData {
        public List<OnsGroupListResponseBodyDataSubscribeInfoDo> subscribeInfoDo;

        public List<OnsGroupListResponseBodyDataSubscribeInfoDo> getSubscribeInfoDo() {
            return subscribeInfoDo;
        }
    }

    public static class OnsGroupListResponseBodyDataSubscribeInfoDo {
        public String instanceId;
        public String groupId;
        public String groupType;

        public String getInstanceId() {
            return instanceId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupType() {
            return groupType;
        }
    }
}
