// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api.order;

import com.aliyun.openservices.ons.api.LocalBroker;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSException;
import com.aliyun.openservices.ons.api.SendResult;

import java.io.IOException;

/**
 * Sends to the local broker; all messages of a topic keep their sending order.
 */
public class LocalOrderProducer implements OrderProducer {
    private volatile boolean started;

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void shutdown() {
        started = false;
    }

    @Override
    public SendResult send(Message message, String shardingKey) {
        if (!started) {
            throw new IllegalStateException("The producer is not started");
        }
        try {
            String msgId = LocalBroker.send(message.getTopic(), message.getTag(), message.getKey(), message.getBody());
            message.setMsgID(msgId);
            return new SendResult(message.getTopic(), msgId);
        } catch (IOException e) {
            throw new ONSException("Send to " + message.getTopic() + " failed", e);
        }
    }
}
