// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214.models;

public class OnsConsumerResetOffsetResponse {
    public String body;

    public OnsConsumerResetOffsetResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
