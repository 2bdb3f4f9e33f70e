// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api.order;

import com.aliyun.openservices.ons.api.LocalBroker;
import com.aliyun.openservices.ons.api.Message;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Consumes from the local broker: one thread polls every subscribed topic every 50 ms and hands
 * the messages to the listener in order; a message is passed again until the listener returns
 * Success.
 */
public class LocalOrderConsumer implements OrderConsumer {
    private static final Logger LOG = LoggerFactory.getLogger(LocalOrderConsumer.class);

    private final String group;
    private final List<Object[]> subscriptions = new ArrayList<>();
    private volatile boolean started;
    private volatile boolean closed;
    private Thread thread;

    public LocalOrderConsumer(String group) {
        this.group = group;
    }

    @Override
    public synchronized void subscribe(String topic, String subExpression, MessageOrderListener listener) {
        subscriptions.add(new Object[] {topic, subExpression, listener});
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        thread = new Thread(this::run, "local-mq-consumer-" + group);
        thread.setDaemon(true);
        started = true;
        closed = false;
        thread.start();
    }

    private void run() {
        while (!closed) {
            boolean idle = true;
            List<Object[]> current;
            synchronized (this) {
                current = new ArrayList<>(subscriptions);
            }
            for (Object[] sub : current) {
                String topic = (String) sub[0];
                try {
                    for (LocalBroker.Stored stored : LocalBroker.poll(topic, group, (String) sub[1], 64)) {
                        Message message = new Message(stored.topic, stored.tag, stored.key, stored.bodyBytes());
                        message.setMsgID(stored.msgId);
                        if (((MessageOrderListener) sub[2]).consume(message, new ConsumeOrderContext()) != OrderAction.Success) {
                            break;
                        }
                        LocalBroker.commit(topic, group, (String) sub[1], stored.fileName);
                        idle = false;
                    }
                } catch (Exception e) {
                    LOG.warn("Poll {} failed", topic, e);
                }
            }
            if (idle) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public synchronized void shutdown() {
        closed = true;
        started = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
