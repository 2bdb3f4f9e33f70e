// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api;

import com.aliyun.openservices.ons.api.order.LocalOrderConsumer;
import com.aliyun.openservices.ons.api.order.LocalOrderProducer;
import com.aliyun.openservices.ons.api.order.OrderConsumer;
import com.aliyun.openservices.ons.api.order.OrderProducer;

import java.util.Properties;

/**
 * Creates producers and consumers on the local broker. The group comes from the GROUP_ID property.
 */
public class ONSFactory {
    public static OrderConsumer createOrderedConsumer(Properties properties) {
        return new LocalOrderConsumer(properties.getProperty("GROUP_ID", "DEFAULT_GROUP"));
    }

    /**
     * Every property is ignored here, unlike the real client, which takes its credentials and
     * server address from them.
     */
    public static OrderProducer createOrderProducer(Properties properties) {
        return new LocalOrderProducer();
    }
}
