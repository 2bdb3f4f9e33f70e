// Stand-in for the message-queue HTTP client type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.mq.http;

/**
 * A client of the local broker; the endpoint and credentials are kept but not used.
 */
public class MQClient {
    private final String endpoint;

    public MQClient(String endpoint, String accessId, String accessKey, String securityToken) {
        this.endpoint = endpoint;
    }

    /**
     * The instance id is ignored in this stub, unlike the service client, which addresses the
     * topic inside that instance.
     */
    public MQProducer getProducer(String instanceId, String topic) {
        return new MQProducer(topic);
    }

    public MQConsumer getConsumer(String instanceId, String topic, String consumer, String messageTag) {
        return new MQConsumer(topic, consumer, messageTag);
    }
}
