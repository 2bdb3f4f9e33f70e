/*
 * Wraps an HTTP message-queue client. The constructor builds the client. consume starts a
 * background thread that polls one topic, logs each batch and acknowledges it. produce publishes
 * string messages keyed by their SHA-256 and reuses one producer while the instance and topic stay
 * the same. shutdown stops the polling thread.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.aliyun.mq.http.MQClient;
import com.aliyun.mq.http.MQConsumer;
import com.aliyun.mq.http.MQProducer;
import com.aliyun.mq.http.model.Message;
import com.aliyun.mq.http.model.TopicMessage;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqHttpTool {

    private static final Logger log = LoggerFactory.getLogger(MqHttpTool.class);

    private MQClient mqClient;

    /**
     * The polling thread reads this field on every pass, so a later consume call changes what an
     * already running thread polls.
     */
    private MQConsumer mqConsumer;

    private MQProducer mqProducer;

    /**
     * Together with producerTopic, records which instance and topic the cached producer was made
     * for.
     */
    private String producerInstanceId;

    private String producerTopic;

    private Thread consumerThread;

    /**
     * The number of messages asked for in each poll.
     */
    private int MAX_MESSAGE_NUM = 1;

    /**
     * Passed as the wait time of each consumeMessage call.
     */
    private int POLLING_SECOND = 0;

    public MqHttpTool(String groupId, String ak, String sk, String token, String endpoint) {
        mqClient = new MQClient(endpoint, ak, sk, token);
    }

    public void consume(String instanceId, String topic, String consumer, String tag) {
        mqConsumer = mqClient.getConsumer(instanceId, topic, consumer, tag);
        log.info("Start consumer topic {} consumer {} tag {}", topic, consumer, tag);
        consumerThread = new Thread(new Runnable() {
            public void run() {
                // Runs until shutdown stops the thread. Exceptions are caught inside the loop, so
                // a failed poll or ack only logs a warning and polling goes on.
                while (true) {
                    try {
                        List<Message> messages = mqConsumer.consumeMessage(MAX_MESSAGE_NUM, POLLING_SECOND);
                        // An empty or null result goes straight to the next poll.
                        if (CollectionUtils.isEmpty(messages)) {
                            continue;
                        }
                        for (Message message : messages) {
                            log.info("Receive mq message: {}", message);
                        }

                        // The whole batch is acknowledged by its receipt handles only after every
                        // message is logged. If an exception is thrown before this point, nothing
                        // from the batch is acknowledged.
                        List<String> handles = messages.stream().map(Message::getReceiptHandle)
                                                       .collect(Collectors.toList());
                        mqConsumer.ackMessage(handles);
                        log.info("Receive mq message continue");
                    } catch (Exception e) {
                        log.warn("Consume mq message error", e);
                    }
                }
            }
        });
        consumerThread.start();

        log.info("Started consumer topic {} consumer {} tag {}", topic, consumer, tag);
    }

    public void produce(String instanceId, String topic, String tag, String data)
        throws UnsupportedEncodingException {
        log.info("Send mq message start. Topic {} Tag {}", topic, tag);

        // A new producer is made only on the first call or when the instance or topic differs from
        // the last call. Sending twice to the same topic reuses the producer, while changing the
        // topic replaces it.
        if (mqProducer == null || !Objects.equals(producerInstanceId, instanceId)
            || !Objects.equals(producerTopic, topic)) {
            mqProducer = mqClient.getProducer(instanceId, topic);
            producerInstanceId = instanceId;
            producerTopic = topic;
        }

        TopicMessage publicMessage = new TopicMessage();
        publicMessage.setMessageTag(tag);
        // The key is the SHA-256 of the body, so equal payloads get equal keys.
        publicMessage.setMessageKey(HashTool.getSHA256(data));
        publicMessage.setMessageBody(data);
        TopicMessage publicResultMessage = mqProducer.publishMessage(publicMessage);
        log.info("Send mq message success. Topic {} Tag {} MsgId {}", topic, tag,
            publicResultMessage.getMessageId());
    }

    public void shutdown() {
        try {
            if (null != consumerThread && consumerThread.isAlive()) {
                // Only the polling thread is ended here. Nothing is called on the client or the
                // producer.
                consumerThread.stop();
            }
        } catch (Exception e) {
            log.error("shutdown error {}", e);
        }
    }

}
