// Stand-in for the message-queue HTTP client type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.mq.http;

import com.aliyun.mq.http.model.TopicMessage;
import com.aliyun.openservices.ons.api.LocalBroker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class MQProducer {
    private final String topic;

    MQProducer(String topic) {
        this.topic = topic;
    }

    public TopicMessage publishMessage(TopicMessage message) {
        try {
            message.setMessageId(LocalBroker.send(topic, message.getMessageTag(), message.getMessageKey(),
                message.getMessageBody().getBytes(StandardCharsets.UTF_8)));
            return message;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
