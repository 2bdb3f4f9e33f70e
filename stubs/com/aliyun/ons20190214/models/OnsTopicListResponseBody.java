// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

import java.util.List;

public class OnsTopicListResponseBody {
    public OnsTopicListResponseBodyData data;

    public OnsTopicListResponseBodyData getData() {
        return data;
    }

    public static class OnsTopicListResponseBodyData {
        public List<OnsTopicListResponseBodyDataPublishInfoDo> publishInfoDo;

        public List<OnsTopicListResponseBodyDataPublishInfoDo> getPublishInfoDo() {
            return publishInfoDo;
        }
    }

    public static class OnsTopicListResponseBodyDataPublishInfoDo {
        public String instanceId;
        public String topic;

        public String getInstanceId() {
            return instanceId;
        }

        public String getTopic() {
            return topic;
        }
    }
}
