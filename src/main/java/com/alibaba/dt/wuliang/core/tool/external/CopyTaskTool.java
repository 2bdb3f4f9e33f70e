/*
 * Copies table data between this project and another one. It builds a single INSERT ... SELECT
 * statement and runs it through an OdpsTool created for the given credentials and project.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 计算服务中本项目表与中转项目表之间的数据拷贝
 */
public class CopyTaskTool {
    private static final Logger LOG = LoggerFactory.getLogger(CopyTaskTool.class);
    private static final String COPY_TASK_NAME = "copy_task";

    private final OdpsTool odpsTool;

    public CopyTaskTool(String accessId, String accessKey, String endPoint, String project) {
        this.odpsTool = new OdpsTool(accessId, accessKey, endPoint, project);
    }

    /**
     * Copies a partition of a local table into a partition of the remote table in destProject
     * (upload), or the remote partition into the local table (download). The mode "Overwrite"
     * replaces the target partition; any other mode appends.
     */
    public boolean runCopyTask(boolean upLoad, String localTable, String localPartition, String endPoint,
                               String destProject, String remoteTable, String remotePartition, String mode,
                               SubTaskContext subTaskContext) throws WuliangException {
        String remote = destProject + "." + remoteTable;
        // The mode is matched case-insensitively, and a null mode falls to INSERT INTO because
        // equalsIgnoreCase(null) is false.
        String insert = "Overwrite".equalsIgnoreCase(mode) ? "INSERT OVERWRITE TABLE " : "INSERT INTO TABLE ";
        StringBuilder sql = new StringBuilder(insert);
        if (upLoad) {
            // Upload example: local table t, remote p.r, remote partition ds=2 and mode Overwrite
            // give INSERT OVERWRITE TABLE p.r PARTITION (ds=2) SELECT * FROM t. A WHERE filter is
            // added when a local partition is given.
            sql.append(remote).append(" PARTITION (").append(remotePartition).append(") SELECT * FROM ")
                .append(localTable);
            if (localPartition != null && !localPartition.isEmpty()) {
                sql.append(" WHERE ").append(odpsTool.buildPartitionSearchCause(localPartition));
            }
        } else {
            sql.append(localTable);
            if (localPartition != null && !localPartition.isEmpty()) {
                sql.append(" PARTITION (").append(localPartition).append(")");
            }
            // A download always filters on the remote partition, so remotePartition must be set in
            // this direction. The local PARTITION clause is optional.
            sql.append(" SELECT * FROM ").append(remote).append(" WHERE ")
                .append(odpsTool.buildPartitionSearchCause(remotePartition));
        }
        sql.append(";");
        LOG.info("Copy task {} through {}: {}", subTaskContext.getTaskName(), endPoint, sql);
        Map<String, String> userArgs = new HashMap<>();
        // Success means only that runSql returned a non-null result. No extra user arguments are
        // passed.
        return odpsTool.runSql(sql.toString(), COPY_TASK_NAME, userArgs) != null;
    }
}
