/*
 * Base for message-queue transports that accepts only an MqTransportConfig and rejects any other
 * config type with UnsupportedOperationException. It keeps the cast config and an in-memory
 * ArrayDeque of MqMessage for subclasses to fill and drain.
 */
package com.alibaba.dt.wuliang.core.transport;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.transport.MqTransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.google.common.collect.Queues;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseMqTransport extends BaseTransport {


    private static final Logger log = LoggerFactory.getLogger(BaseMqTransport.class);

    protected MqTransportConfig transportConfig;
    protected Queue<MqMessage> localQueue;

    public BaseMqTransport(TransportConfig transportConfig, EngineConfig engineConfig) throws WuliangException {
        if (!(transportConfig instanceof MqTransportConfig)) {
            throw new UnsupportedOperationException("TransportConfig 必须要求是Oss类型");
        }
        this.transportConfig = (MqTransportConfig)transportConfig;
        // ArrayDeque is unbounded, rejects null elements and is not synchronized.
        this.localQueue = Queues.newArrayDeque();
    }


}
