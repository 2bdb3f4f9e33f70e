// Stand-in for the message-queue HTTP client type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.mq.http;

import com.aliyun.mq.http.model.Message;
import com.aliyun.openservices.ons.api.LocalBroker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Long-polls the local broker. A message is handed out until it is acknowledged; acknowledging
 * moves the group's position past it.
 */
public class MQConsumer {
    private final String topic;
    private final String group;
    private final String messageTag;

    MQConsumer(String topic, String group, String messageTag) {
        this.topic = topic;
        this.group = group;
        this.messageTag = messageTag;
    }

    public List<Message> consumeMessage(int num, int pollingSecond) {
        long deadline = System.currentTimeMillis() + pollingSecond * 1000L;
        try {
            while (true) {
                List<Message> messages = new ArrayList<>();
                for (LocalBroker.Stored stored : LocalBroker.poll(topic, group, messageTag, num)) {
                    messages.add(new Message(stored.msgId, stored.tag, stored.key,
                        new String(stored.bodyBytes(), StandardCharsets.UTF_8), stored.fileName));
                }
                if (!messages.isEmpty() || System.currentTimeMillis() >= deadline) {
                    if (messages.isEmpty()) {
                        Thread.sleep(50);
                    }
                    return messages;
                }
                Thread.sleep(50);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        }
    }

    public void ackMessage(List<String> receiptHandles) {
        try {
            for (String handle : receiptHandles) {
                LocalBroker.commit(topic, group, messageTag, handle);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
