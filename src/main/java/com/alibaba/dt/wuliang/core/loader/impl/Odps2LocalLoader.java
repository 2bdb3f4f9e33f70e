/*
 * Connects an ODPS project to a local-engine task by wrapping the connection's credentials in one
 * OdpsTool, which every method then uses for schema lookups, table loads, partition deletes and
 * existence checks. Output goes two ways: writeWithCreate lists the files under a task's step
 * directory through the inherited fsTool, while writeLocalData2Datasource pushes a given file list
 * into the output set. Reading the column schema turns the tool's column-to-type map into
 * ColumnInfo entries.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.aliyun.odps.OdpsType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Odps2LocalLoader extends BaseLocalLoader {
    private static final Logger LOG = LoggerFactory.getLogger(Odps2LocalLoader.class);

    private OdpsConnection odpsConnection;
    private OdpsTool connectionTool;

    private final Long counterStep = 100000000L;

    private final static Integer DEFAULT_HANDLER_ID = 0;


    public Odps2LocalLoader(Connection connection, EngineConfig engineConfig) {
        super(connection, engineConfig);
        if (connection instanceof OdpsConnection) {
            odpsConnection = (OdpsConnection) connection;
        } else {
            // A connection of another class is converted by a Gson round-trip, so only JSON fields
            // whose names match OdpsConnection carry over and the rest keep their defaults.
            odpsConnection = gson.fromJson(gson.toJson(connection), OdpsConnection.class);
        }
        // Built once per loader and bound to the connection's project, so every table call below
        // runs with these credentials.
        connectionTool = new OdpsTool(odpsConnection.getAccessId(), odpsConnection.getAccessKey(), odpsConnection.getEndPoint(), odpsConnection.getProject());
    }

    @Override
    public String getDefaultNameSpace() {
        return odpsConnection.getProject();
    }

    @Override
    public List<ColumnInfo> getPhysicalSortedColumns(Connection connection) throws WuliangException {
        List<ColumnInfo> physicalSortedColumns = new ArrayList<>();
        // The list follows this map's iteration order, so column order is whatever order
        // getColumnWithType returns.
        Map<String, OdpsType> odpsTypeLinkedMap = connectionTool.getColumnWithType(connection.getNameSpace(), connection.getTable());
        // A null or empty map yields an empty list, not an error.
        if (MapUtils.isEmpty(odpsTypeLinkedMap)) {
            return physicalSortedColumns;
        }
        odpsTypeLinkedMap.forEach((col, odpsType) -> {
            ColumnInfo column = new ColumnInfo();
            column.setName(col);
            // The type is stored as the OdpsType constant's name, for example BIGINT.
            column.setType(odpsType.name());
            physicalSortedColumns.add(column);
        });
        return physicalSortedColumns;
    }

    @Override
    public boolean writeWithCreate(SubTaskContext subTaskContext, Integer step) throws WuliangException {
        String jobPath = localEngine.jobPath(subTaskContext);
        // The step directory is built by filling LocalEngine.TASK_FORMAT with the job path, step
        // number and task name, and every file listed under it is loaded.
        String taskOutputPath = String.format(LocalEngine.TASK_FORMAT, jobPath, step, subTaskContext.getTaskName());
        LOG.info("taskOutputPath {}", taskOutputPath);
        List<String> files = fsTool.list(taskOutputPath);
        LOG.info("files to save {}", new Gson().toJson(files));
        return connectionTool.loadOriginFileToTable(fsTool, files, subTaskContext);
    }

    @Override
    public boolean writeLocalData2Datasource(SubTaskContext subTaskContext, List<String> file2FinalOutList) throws WuliangException {
        return odpsCommonWrite(subTaskContext, file2FinalOutList);
    }


    @Override
    public String getNullValue() throws WuliangException {
        // Nulls are written as the empty string when data goes to this datasource.
        return "";
    }

    public boolean odpsCommonWrite(SubTaskContext subTaskContext, List<String> file2FinalOutList) throws WuliangException {
        Integer splitId = subTaskContext.getInputSplit().getSplitId();
        LOG.info("Odps write all files is {} ", file2FinalOutList);
        // A missing split id falls back to 1, so the split id passed to loadFileToTable is never
        // null.
        return connectionTool.loadFileToTable(fsTool, file2FinalOutList, subTaskContext.getOutputSet(), splitId == null ? 1L : splitId.longValue());
    }

    @Override
    public void truncate(SubTaskContext subTaskContext) {
        SetLocation outputSet = subTaskContext.getOutputSet();
        try {
            LOG.info("Truncate output set is {}", new Gson().toJson(outputSet));
            // A failed partition delete is only logged, so truncate never stops the caller and may
            // leave old rows in place.
            connectionTool.deletePartition(outputSet.getProject(), outputSet.getUri(), outputSet.getPartitionSpec());
        } catch (WuliangException e) {
            LOG.warn("Truncate failed ", e);
        }
    }

    @Override
    public void checkInputExist(SetLocation inputLocation) throws WuliangException {
        if (null == inputLocation) {
            LOG.error("Check input status with null input....");
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input set is not exist");
        }
        String tableName = inputLocation.getUri();
        // Only the table's existence is checked here, not any partition of it.
        if (!connectionTool.tableExist(tableName)) {
            LOG.error("Table {} not exist", tableName);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input table not exist!");
        }
    }
}
