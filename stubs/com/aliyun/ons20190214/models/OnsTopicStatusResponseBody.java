// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

public class OnsTopicStatusResponseBody {
    public OnsTopicStatusResponseBodyData data;

    public OnsTopicStatusResponseBodyData getData() {
        return data;
    }

    public static class OnsTopicStatusResponseBodyData {
        public Long totalCount;
        public Long lastTimeStamp;

        public Long getTotalCount() {
            return totalCount;
        }
    }
}
