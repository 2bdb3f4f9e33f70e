/*
 * Chooses and builds the data staging area (Transport), keyed by transport type plus either the
 * engine's cluster mode or a connection's type. The three-argument form attaches the given runtime
 * config to every transport it builds. On failure it logs the exception with its stack trace and
 * throws a generic UnsupportedOperationException. The two-argument form builds from a connection
 * instead of an engine config, supports only OSS, sets no runtime config, and passes
 * WuliangException through unchanged.
 */
package com.alibaba.dt.wuliang.core;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.transport.Transport;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportRunTimeConfig;
import com.alibaba.dt.wuliang.common.enums.TransportType;
import com.alibaba.dt.wuliang.core.transport.impl.MqTransport4LocalEngine;
import com.alibaba.dt.wuliang.core.transport.impl.OdpsTransport4OdpsEngine;
import com.alibaba.dt.wuliang.core.transport.impl.OssTransport4LocalEngine;
import com.alibaba.dt.wuliang.core.transport.impl.OssTransport4MysqlEngine;
import com.alibaba.dt.wuliang.core.transport.impl.OssTransport4OdpsEngine;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据传输层提供
 */
public class TransportProxy {
    private static final Logger LOG = LoggerFactory.getLogger(TransportProxy.class);

    /**
     * 按中转区类型和计算引擎构造数据中转区
     *
     * @param transportConfig
     * @return
     */
    public static Transport createInstance(TransportConfig transportConfig, EngineConfig engineConfig, TransportRunTimeConfig transportRunTimeConfig) {
        // A null config, type or cluster mode fails here with NullPointerException. These checks
        // sit outside the try, so the exception is not rewrapped. transportRunTimeConfig is not
        // checked and may be null.
        Preconditions.checkNotNull(transportConfig);
        Preconditions.checkNotNull(transportConfig.getType());

        Preconditions.checkNotNull(engineConfig);
        Preconditions.checkNotNull(engineConfig.getClusterMode());

        try {
            LOG.info("transportConfig.getType() {}", transportConfig.getType());

            // OSS and STANDALONE_OSS are handled identically, and the cluster mode alone picks the
            // class. LOCAL and K8S share OssTransport4LocalEngine.
            if (TransportType.OSS.equals(transportConfig.getType()) || TransportType.STANDALONE_OSS.equals(transportConfig.getType())) {
                switch (engineConfig.getClusterMode()) {
                    case MYSQL:
                        OssTransport4MysqlEngine oe = new OssTransport4MysqlEngine(transportConfig, engineConfig);
                        // The constructor receives only the transport and engine configs. The
                        // runtime config is attached afterwards, and every branch in this method
                        // follows that same order.
                        oe.setTransportRunTimeConfig(transportRunTimeConfig);
                        return oe;
                    case ODPS:
                        OssTransport4OdpsEngine oodps = new OssTransport4OdpsEngine(transportConfig, engineConfig);
                        oodps.setTransportRunTimeConfig(transportRunTimeConfig);
                        return oodps;
                    case LOCAL:
                    case K8S:
                        OssTransport4LocalEngine olocal = new OssTransport4LocalEngine(transportConfig, engineConfig);
                        olocal.setTransportRunTimeConfig(transportRunTimeConfig);
                        return olocal;
                    default:
                        throw new UnsupportedOperationException("暂时不支持的计算引擎：" + engineConfig.getClusterMode().name());
                }
            } else if (TransportType.MQ.equals(transportConfig.getType())) {
                // MQ is supported only for LOCAL and K8S engines, and any other mode throws.
                switch (engineConfig.getClusterMode()) {
                    case LOCAL:
                    case K8S:
                        MqTransport4LocalEngine mqlocal = new MqTransport4LocalEngine(transportConfig, engineConfig);
                        mqlocal.setTransportRunTimeConfig(transportRunTimeConfig);
                        return mqlocal;
                    default:
                        throw new UnsupportedOperationException("暂时不支持的计算引擎：" + engineConfig.getClusterMode().name());
                }
            } else if (TransportType.COPY_TASK.equals(transportConfig.getType())) {
                // COPY_TASK works only with an ODPS engine, where it builds
                // OdpsTransport4OdpsEngine.
                OdpsTransport4OdpsEngine oodps = null;
                switch (engineConfig.getClusterMode()) {
                    case ODPS:
                        oodps = new OdpsTransport4OdpsEngine(transportConfig, engineConfig);
                        oodps.setTransportRunTimeConfig(transportRunTimeConfig);
                        return oodps;
                    default:
                        throw new UnsupportedOperationException("暂时不支持的计算引擎：" + engineConfig.getClusterMode().name());
                }
            } else {
                // Every other transport type ends here. Like every throw in this try, it is caught
                // below and rewrapped.
                throw new UnsupportedOperationException("暂时不支持的数据中转区：" + engineConfig.getClusterMode().name());
            }
        } catch (Exception e) {
            // Here the full exception is passed to the logger, so its stack trace appears in the
            // log as well as on standard error. The caller still gets an exception that has no
            // cause attached.
            e.printStackTrace();
            LOG.error("Create Transport Instance error ", e);
            throw new UnsupportedOperationException("非法的构造加载数据中转区操作");
        }
    }

    /**
     * Selects by the connection's own type rather than an engine cluster mode. STANDALONE_OSS, MQ
     * and COPY_TASK are all rejected, and no runtime config is set on the result.
     */
    public static Transport createInstance(TransportConfig transportConfig, Connection connection) throws WuliangException {
        Preconditions.checkNotNull(transportConfig);
        Preconditions.checkNotNull(transportConfig.getType());

        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(connection.getType());

        try {
            if (TransportType.OSS.equals(transportConfig.getType())) {
                switch (connection.getType()) {
                    case MYSQL:
                        return new OssTransport4MysqlEngine(transportConfig, connection);
                    case ODPS:
                        return new OssTransport4OdpsEngine(transportConfig, connection);
                    default:
                        throw new UnsupportedOperationException("暂时不支持的计算引擎：" + connection.getType().name());
                }
            } else {
                throw new UnsupportedOperationException("暂时不支持的数据中转区：" + connection.getType().name());
            }
        } catch (WuliangException we) {
            throw we;
        } catch (Exception e) {
            LOG.error("Create class error ", e);
            throw new UnsupportedOperationException("非法的构造加载数据中转区操作");
        }
    }
}
