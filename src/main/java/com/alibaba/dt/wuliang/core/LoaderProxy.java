/*
 * Maps a data source connection and the compute engine's cluster mode to the loader class that
 * moves that source's data into that engine. The list form builds one loader per connection, in
 * input order. The single form returns one loader. Both use the same table: LOCAL and K8S always
 * share a loader class, and CSV and S3 share the local-file loaders. Any exception raised while
 * choosing or constructing a loader is logged and replaced by one generic
 * UnsupportedOperationException, so callers see neither the original exception type nor its
 * message.
 */
package com.alibaba.dt.wuliang.core;

import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.core.loader.Loader;
import com.alibaba.dt.wuliang.core.loader.impl.Hologres2OdpsLoader;
import com.alibaba.dt.wuliang.core.loader.impl.LocalFile2LocalLoader;
import com.alibaba.dt.wuliang.core.loader.impl.LocalFile2OdpsLoader;
import com.alibaba.dt.wuliang.core.loader.impl.Mysql2LocalLoader;
import com.alibaba.dt.wuliang.core.loader.impl.Mysql2OdpsLoader;
import com.alibaba.dt.wuliang.core.loader.impl.Odps2LocalLoader;
import com.alibaba.dt.wuliang.core.loader.impl.Odps2OdpsLoader;
import com.alibaba.dt.wuliang.core.loader.impl.PostgreSql2LocalLoader;
import com.alibaba.dt.wuliang.core.loader.impl.PostgreSql2OdpsLoader;
import com.alibaba.dt.wuliang.core.loader.impl.Rds2LocalLoader;
import com.alibaba.dt.wuliang.core.loader.impl.Rds2OdpsLoader;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 适配类执行
 */
public class LoaderProxy {
    private static final Logger LOG = LoggerFactory.getLogger(LoaderProxy.class);
    private static String LOADER_SUFFIX = "Loader";
    private static String LOADER_TO = "2";

    /**
     * 按数据源类型和计算引擎为每个连接构造加载器
     *
     * @param connectionList
     * @param engineConfig
     * @return
     */
    public static List<Loader> createInstance(List<Connection> connectionList, EngineConfig engineConfig) {
        // Loaders are appended in the same order as connectionList. A source/mode pair with no
        // entry adds nothing, so the result can be shorter than the input.
        List<Loader> loaderList = new ArrayList<>();
        List<Loader> lastLoaderList = new ArrayList<>();

        // An empty connectionList returns an empty list without engineConfig ever being checked,
        // because the engine checks run inside the loop. A null element fails with
        // NullPointerException at the next line.
        for (Connection connection: connectionList) {
            Preconditions.checkNotNull(connection);
            Preconditions.checkNotNull(connection.getType());

            Preconditions.checkNotNull(engineConfig);
            Preconditions.checkNotNull(engineConfig.getClusterMode());

            // A failure for any one connection aborts the whole call, and the loaders already
            // built for earlier connections are discarded with the list.
            try {
                switch(connection.getType()) {
                    case ODPS:
                        switch(engineConfig.getClusterMode()) {
                            case ODPS:
                                loaderList.add(new Odps2OdpsLoader(connection, engineConfig));
                                break;
                            case LOCAL:
                            case K8S:
                                loaderList.add(new Odps2LocalLoader(connection, engineConfig));
                                break;
                            // A cluster mode other than ODPS, LOCAL or K8S (for example MYSQL,
                            // which TransportProxy accepts) adds no loader and raises nothing. The
                            // same holds for every source type below.
                            default:
                                break;
                        }
                        break;
                    case RDS:
                        switch(engineConfig.getClusterMode()) {
                            case ODPS:
                                loaderList.add(new Rds2OdpsLoader(connection, engineConfig));
                                break;
                            case LOCAL:
                            case K8S:
                                // As in the single-connection overload, LOCAL and K8S both map
                                // to Rds2LocalLoader.
                                loaderList.add(new Rds2LocalLoader(connection, engineConfig));
                                break;
                            default:
                                break;
                        }
                        break;
                    case MYSQL:
                        switch(engineConfig.getClusterMode()) {
                            case ODPS:
                                loaderList.add(new Mysql2OdpsLoader(connection, engineConfig));
                                break;
                            case LOCAL:
                            case K8S:
                                loaderList.add(new Mysql2LocalLoader(connection, engineConfig));
                                break;
                            default:
                                break;
                        }
                        break;
                    case POSTGRESQL:
                        switch(engineConfig.getClusterMode()) {
                            case ODPS:
                                loaderList.add(new PostgreSql2OdpsLoader(connection, engineConfig));
                                break;
                            case LOCAL:
                            case K8S:
                                loaderList.add(new PostgreSql2LocalLoader(connection, engineConfig));
                                break;
                            default:
                                break;
                        }
                        break;
                    case HOLOGRES:
                        switch(engineConfig.getClusterMode()) {
                            case ODPS:
                                loaderList.add(new Hologres2OdpsLoader(connection, engineConfig));
                                break;
                            case LOCAL:
                            case K8S:
                                // For HOLOGRES on a local or K8S engine, the PostgreSQL local
                                // loader is reused. Only the ODPS engine has a Hologres-specific
                                // loader.
                                loaderList.add(new PostgreSql2LocalLoader(connection, engineConfig));
                                break;
                            default:
                                break;
                        }
                        break;
                    // CSV and S3 sources share the local-file loaders, so both end up in
                    // LocalFile2OdpsLoader or LocalFile2LocalLoader.
                    case CSV:
                    case S3:
                        switch(engineConfig.getClusterMode()) {
                            case ODPS:
                                loaderList.add(new LocalFile2OdpsLoader(connection, engineConfig));
                                break;
                            case LOCAL:
                            case K8S:
                                loaderList.add(new LocalFile2LocalLoader(connection, engineConfig));
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // This is thrown inside the try, so the catch below intercepts it. Its
                        // text reaches only the log, and the caller receives the generic exception
                        // instead.
                        throw new UnsupportedOperationException("暂时不支持的数据源：" + engineConfig.getClusterMode().name());
                }
            } catch (Exception e) {
                // The stack trace goes to standard error, and only the message goes to the log.
                // The replacement exception carries no cause, so the original stack is not
                // attached to what the caller catches.
                e.printStackTrace();
                LOG.error("Create loader error {}", e.getLocalizedMessage());
                throw new UnsupportedOperationException("非法的构造加载数据引擎操作");
            }
        }

        loaderList.addAll(lastLoaderList);

        return loaderList;
    }

    /**
     * Uses the same source/mode table as the list form but returns on the first match. Unlike the
     * list form, an unmatched cluster mode ends in an exception rather than being silently
     * skipped.
     */
    public static Loader createInstance(Connection connection, EngineConfig engineConfig) {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(connection.getType());

        Preconditions.checkNotNull(engineConfig);
        Preconditions.checkNotNull(engineConfig.getClusterMode());

        try {
            switch(connection.getType()) {
                case ODPS:
                    switch(engineConfig.getClusterMode()) {
                        case ODPS:
                            Odps2OdpsLoader oe = new Odps2OdpsLoader(connection, engineConfig);
                            return oe;
                        case LOCAL:
                        case K8S:
                            return new Odps2LocalLoader(connection, engineConfig);
                        default:
                            break;
                    }
                    break;
                case RDS:
                    switch(engineConfig.getClusterMode()) {
                        case ODPS:
                            return new Rds2OdpsLoader(connection, engineConfig);
                        case LOCAL:
                        case K8S:
                            return new Rds2LocalLoader(connection, engineConfig);
                        default:
                            break;
                    }
                    break;
                case MYSQL:
                    switch(engineConfig.getClusterMode()) {
                        case ODPS:
                            return new Mysql2OdpsLoader(connection, engineConfig);
                        case LOCAL:
                        case K8S:
                            return new Mysql2LocalLoader(connection, engineConfig);
                        default:
                            break;
                    }
                    break;
                case POSTGRESQL:
                    switch(engineConfig.getClusterMode()) {
                        case ODPS:
                            return new PostgreSql2OdpsLoader(connection, engineConfig);
                        case LOCAL:
                        case K8S:
                            return new PostgreSql2LocalLoader(connection, engineConfig);
                        default:
                            break;
                    }
                    break;
                case HOLOGRES:
                    switch(engineConfig.getClusterMode()) {
                        case ODPS:
                            return new Hologres2OdpsLoader(connection, engineConfig);
                        case LOCAL:
                        case K8S:
                            return new PostgreSql2LocalLoader(connection, engineConfig);
                        default:
                            break;
                    }
                    break;
                case CSV:
                case S3:
                    switch(engineConfig.getClusterMode()) {
                        case ODPS:
                            return new LocalFile2OdpsLoader(connection, engineConfig);
                        case LOCAL:
                        case K8S:
                            return new LocalFile2LocalLoader(connection, engineConfig);
                        default:
                            break;
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("暂时不支持的数据源：" + engineConfig.getClusterMode().name());
            }

            // Reached only when a known source type meets a cluster mode outside ODPS, LOCAL and
            // K8S. For example, RDS with MYSQL breaks out of both switches to here, and the catch
            // then turns this into the generic exception.
            throw new UnsupportedOperationException("Unsupported load type ：" + engineConfig.getClusterMode().name());
        } catch (Exception e) {
            // As in the list form, the original exception survives only on standard error and in
            // the logged message. The caller gets a new exception without a cause.
            e.printStackTrace();
            LOG.error("Create loader error {}", e.getLocalizedMessage());
            throw new UnsupportedOperationException("非法的构造加载数据引擎操作");
        }
    }
}
