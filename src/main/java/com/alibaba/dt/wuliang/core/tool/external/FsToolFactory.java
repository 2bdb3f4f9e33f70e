/*
 * Chooses and builds the FsTool implementation, either from a data-source Connection or from an
 * FsInitConfig. FS_TYPE selects the file system, EXT4 when unset. buildDefaultFsInitConfig turns
 * that choice into a config, resolving the S3 address through the Kubernetes engine. The
 * no-argument createFsTool reads a JSON config from FS_INIT_CONFIG. On the config path, anything
 * but MIN_IO gives a CsvFsTool, while the Connection path throws for unknown types.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.S3Connection;
import com.alibaba.dt.wuliang.common.entity.engine.FsInitConfig;
import com.alibaba.dt.wuliang.common.entity.engine.K8SEngineConfig;
import com.alibaba.dt.wuliang.common.enums.DataSourceType;
import com.alibaba.dt.wuliang.common.enums.FsType;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.engine.impl.K8SEngine;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsToolFactory {
    private static final Logger LOG = LoggerFactory.getLogger(FsToolFactory.class);
    public static final Gson GSON = new Gson();
    /**
     * CSV gives a CsvFsTool, S3 gives an S3Tool built from the connection's host and port with the
     * fixed name "datatrust", and any other type throws UnsupportedOperationException with an
     * empty message.
     */
    public static FsTool createFsTool(Connection connection) {
        DataSourceType dataSourceType = connection.getType();
        switch (dataSourceType) {
            case CSV:
                return new CsvFsTool();
            case S3:
                // The cast holds only if a connection typed S3 is an S3Connection; any other class
                // throws ClassCastException here.
                S3Connection s3Connection = ((S3Connection)connection);
                String s3Host = s3Connection.getS3Host();
                Integer s3Port = s3Connection.getS3Port();
                return new S3Tool(s3Host, s3Port, "datatrust");
            default:
                throw new UnsupportedOperationException("");
        }
    }

    public static FsType getDefaultSystemFsType() {
        String fsTypeName = System.getenv("FS_TYPE");
        FsType fsType = FsType.EXT4;
        if (fsTypeName != null) {
            // valueOf needs the exact constant name, so a value such as "ext4" throws
            // IllegalArgumentException instead of falling back to EXT4.
            fsType = FsType.valueOf(fsTypeName);
        }
        return fsType;
    }

    public static DataSourceType getDefaultDataSourceType() throws WuliangException {
        FsType fsType = getDefaultSystemFsType();
        switch (fsType) {
            case MIN_IO:
                return DataSourceType.S3;
            case EXT4:
                return DataSourceType.CSV;
            default:
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Unsupport fs type " + fsType);
        }
    }

    public static FsInitConfig buildDefaultFsInitConfig() throws WuliangException {
        FsInitConfig fsInitConfig = new FsInitConfig();
        // Called before the try, so a bad FS_TYPE escapes as IllegalArgumentException rather than
        // being wrapped in WuliangException.
        FsType fsType = getDefaultSystemFsType();
        fsInitConfig.setFsType(fsType);
        try {
            switch (fsType) {
                case MIN_IO:
                    K8SEngine k8SEngine = (K8SEngine) EngineProxy.createInstance(new K8SEngineConfig());
                    String s3HostKey = System.getenv("S3_HOST");
                    String s3Port = System.getenv("S3_PORT");
                    LOG.info("s3HostKey: {}, s3Port: {}", s3HostKey, s3Port);
                    // S3_HOST holds a service name, not an address; the engine looks that service
                    // up, and its IP becomes the config's ip.
                    String s3Host = k8SEngine.getServiceIP(k8SEngine.getServiceByName(s3HostKey));
                    fsInitConfig.setIp(s3Host);
                    // A missing or non-numeric S3_PORT throws NumberFormatException, which the
                    // catch below turns into a WuliangException.
                    fsInitConfig.setPort(Integer.valueOf(s3Port));
                    break;
                default:
            }
        } catch (Exception e) {
            LOG.error("Build fs init config error {}", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Build fs default config error for attr");
        }

        return fsInitConfig;
    }

    public static FsTool createFsTool(FsInitConfig fsInitConfig) {
        if (fsInitConfig != null && fsInitConfig.getFsType() != null) {
            if (fsInitConfig.getFsType() == FsType.MIN_IO) {
                String s3Host = fsInitConfig.getIp();
                Integer s3Port = fsInitConfig.getPort();
                return new S3Tool(s3Host, s3Port, "datatrust");
            }
        }
        return new CsvFsTool();
    }

    public static FsTool createFsTool(String fsInitParam) {
        // Gson returns null for a null string, so an unset FS_INIT_CONFIG reaches the method above
        // as null and yields a CsvFsTool.
        FsInitConfig fsInitConfig = GSON.fromJson(fsInitParam, FsInitConfig.class);
        return createFsTool(fsInitConfig);
    }

    public static FsTool createFsTool() {
        return createFsTool(System.getenv("FS_INIT_CONFIG"));
    }
}
