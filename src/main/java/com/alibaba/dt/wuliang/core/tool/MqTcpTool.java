/*
 * Wraps an ordered TCP message-queue client. The constructor fills one Properties object with the
 * group, the credentials and the name server, and creates an ordered consumer. It then adds a send
 * timeout and creates and starts an ordered producer. consume subscribes a listener that copies
 * each message's body and key into an MqMessage for a caller-given queue, and blocks until the
 * consumer reports it has started. produce sends every message with the instance's sharding key,
 * and shutdown closes only the consumer.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.entity.transport.ProxyInfo;
import com.alibaba.dt.wuliang.core.transport.MqMessage;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.order.ConsumeOrderContext;
import com.aliyun.openservices.ons.api.order.MessageOrderListener;
import com.aliyun.openservices.ons.api.order.OrderAction;
import com.aliyun.openservices.ons.api.order.OrderConsumer;
import com.aliyun.openservices.ons.api.order.OrderProducer;
import com.google.common.base.Strings;

import java.util.Properties;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqTcpTool {

    private static final Logger log = LoggerFactory.getLogger(MqTcpTool.class);

    private static final Logger LOG = LoggerFactory.getLogger(MqTcpTool.class);

    private Properties properties = null;

    private OrderConsumer consumer = null;

    private OrderProducer producer = null;

    /**
     * Defaults to a random UUID per instance and can be replaced through setShardingKey. Every
     * send through this instance uses it.
     */
    private String shardingKey;

    public MqTcpTool(String groupId, String ak, String sk, String token,
                     String endpoint) {
        this(groupId, ak, sk, token, endpoint, null);
    }

    public MqTcpTool(String groupId, String ak, String sk, String token,
                     String endpoint, ProxyInfo proxyInfo) {
        LOG.info("Init mq tcp tool with proxy {}", proxyInfo);
        properties = new Properties();
        properties.put("GROUP_ID", groupId);
        properties.put("AccessKey", ak);
        properties.put("SecretKey", sk);
        // The security token is added only when one is given. Otherwise only the access key and
        // secret key are set.
        if (token != null) {
            properties.put("SecurityToken", token);
        }

        properties.put("NAMESRV_ADDR", endpoint);

        // The consumer is created before the send timeout entry is added, and it is not started
        // until consume is called.
        consumer = ONSFactory.createOrderedConsumer(properties);

        properties.setProperty("SendMsgTimeoutMillis", "3000");
        producer = ONSFactory.createOrderProducer(properties);
        // The producer starts at once, so produce works without consume ever being called.
        producer.start();

        shardingKey = UUID.randomUUID().toString();
    }

    public void setShardingKey(String shardingKey) {
        this.shardingKey = shardingKey;
    }

    public void consume(String topic, String tag, Queue queue) {

        consumer.subscribe(topic, tag, new MessageOrderListener() {
            @Override
            public OrderAction consume(Message message, ConsumeOrderContext consumeContext) {
                log.info("Receive mq message {} ", message);
                MqMessage mqMessage = new MqMessage();
                // The body is decoded with the platform default charset, the same one produce uses
                // to encode it.
                mqMessage.setMessage(new String(message.getBody()));
                mqMessage.setKey(message.getKey());
                // With a null queue the message is only logged, and it is still reported as
                // consumed.
                if (queue != null) {
                    queue.add(mqMessage);
                }
                // Success is returned for every message that reaches this line.
                return OrderAction.Success;
            }
        });
        consumer.start();
        boolean status = consumer.isStarted();
        // Checks every 100 ms until the consumer reports it has started. An interrupt is printed
        // and waiting continues.
        while (!status) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            status = consumer.isStarted();
        }
        log.info("Consumer Started");
    }

    public void produce(String topic, String tag, String key, String data) {

        log.info("Send mq message start. Topic {} Tag {} Key {}", topic, tag, key);
        // A null or empty key is replaced by the SHA-256 of the data, so equal payloads share a
        // key.
        if (Strings.isNullOrEmpty(key)) {
            key = HashTool.getSHA256(data);
        }
        Message message = new Message(topic, tag, key,
                                      data.getBytes());

        // Sends with the instance's sharding key, so all messages from this instance share it. The
        // returned result supplies the message id for the log.
        SendResult sendResult = producer.send(message, shardingKey);
        log.info("Send mq message success. Topic {} Tag {} MsgId {}", topic, tag,
                 sendResult.getMessageId());
    }

    public void shutdown() {
        try {
            // Only the consumer is shut down. The producer started in the constructor is not
            // touched.
            if (!consumer.isClosed()) {
                consumer.shutdown();
            }
        } catch (Exception e) {
            log.error("shutdown error {}", e);
        }
    }

}
