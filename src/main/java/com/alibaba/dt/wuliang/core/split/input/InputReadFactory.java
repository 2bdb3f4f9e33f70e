/*
 * Picks the InputRead implementation that matches a connection's data source type or an engine's
 * cluster mode. It has three entry points: by connection type, by engine cluster mode, and by
 * connection type for online tables. Each throws UnsupportedOperationException for any value its
 * switch does not list.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;

/**
 * 存储读取接口创建工厂
 */
public class InputReadFactory {

    /**
     * 根据数据源类型，创建相应的存储读取接口
     * @param connection
     * @return
     */
    public static InputRead create(Connection connection) throws WuliangException {
        // CSV and S3 both go to the local file reader, and Hologres reuses the PostgreSQL reader.
        switch (connection.getType()) {
            case ODPS:
                return new OdpsInputRead(connection);
            case MYSQL:
                return new MySqlInputRead(connection);
            case POSTGRESQL:
            case HOLOGRES:
                return new PostgreSqlInputRead(connection);
            case MOCK:
                return new MockInputRead(connection);
            case CSV:
            case S3:
                return new LocalFileInputRead(connection);
            default:
                throw new UnsupportedOperationException("不支持的数据源类型");
        }
    }

    public static InputRead create(EngineConfig engineConfig) throws WuliangException {
        // Only ODPS and MySQL engines get a reader here.
        switch (engineConfig.getClusterMode()) {
            case ODPS:
                return new OdpsInputRead(engineConfig);
            case MYSQL:
                return new MySqlInputRead(engineConfig);
            // LOCAL and K8S return null instead of a reader, so callers must check for null before
            // using the result.
            case LOCAL:
            case K8S:
                return null;
            default:
                throw new UnsupportedOperationException("不支持的数据源类型");
        }
    }

    /**
     * 创建在线表格读取
     * @param connection
     * @return
     * @throws WuliangException
     */
    public static InputRead createOnline(Connection connection) throws WuliangException {
        // Only MySQL, PostgreSQL and Hologres are accepted for online tables, and each reader is
        // built with the extra true argument.
        switch (connection.getType()) {
            case MYSQL:
                return new MySqlInputRead(connection, true);
            case POSTGRESQL:
            case HOLOGRES:
                return new PostgreSqlInputRead(connection, true);
            default:
                throw new UnsupportedOperationException("不支持的在线数据源类型");
        }
    }
}
