// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api.order;

public interface OrderConsumer {
    void start();

    void shutdown();

    boolean isStarted();

    boolean isClosed();

    void subscribe(String topic, String subExpression, MessageOrderListener listener);
}
