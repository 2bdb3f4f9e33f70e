/*
 * Copies table data between the connection's ODPS project and the engine's ODPS project through
 * the table tunnel, using one OdpsTool per side. innerLoad copies from the connection side into
 * the engine's output set, and write copies an engine-side table back to the connection side. Both
 * go through loadOdps2Odps, which downloads the source in parallel record ranges, uploads each
 * range as its own block, and commits the upload session only when every block reports success.
 * When both sides share an endpoint and project, canAccess returns true at once and write skips
 * the copy.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.OdpsEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.common.Constants;
import com.alibaba.dt.wuliang.core.engine.impl.OdpsEngine;
import com.alibaba.dt.wuliang.core.loader.executor.callable.OdpsWriterOdpsLoadExecutor;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.tunnel.TableTunnel;
import com.aliyun.odps.tunnel.TunnelException;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Odps2OdpsLoader extends BaseLoader {
    private static final Logger LOG = LoggerFactory.getLogger(Odps2OdpsLoader.class);

    private OdpsConnection odpsConnection;

    private OdpsEngineConfig odpsEngineConfig;

    private OdpsTool connectionTool;
    private OdpsTool engineTool;

    private OdpsEngine odpsEngine;

    private static final String THREAD_NAME = "odps_to_odps";

    public Odps2OdpsLoader(Connection connection, EngineConfig engineConfig) {
        super(connection, engineConfig);
        if (connection instanceof OdpsConnection) {
            odpsConnection = (OdpsConnection) connection;
        } else {
            odpsConnection = gson.fromJson(gson.toJson(connection), OdpsConnection.class);
        }

        // Only ODPS engine configurations are accepted; any other type fails here with an
        // unchecked exception before any tool is built.
        if (!(engineConfig instanceof OdpsEngineConfig)) {
            throw new UnsupportedOperationException("EngineConfig 必须要求是Odps类型");
        }

        odpsEngineConfig = (OdpsEngineConfig) engineConfig;

        connectionTool = new OdpsTool(odpsConnection.getAccessId(), odpsConnection.getAccessKey(), odpsConnection.getEndPoint(), odpsConnection.getProject());
        // Second tool for the engine project; connectionTool and engineTool swap the source and
        // target roles between innerLoad and write.
        engineTool = new OdpsTool(odpsEngineConfig.getAccessId(), odpsEngineConfig.getAccessKey(), odpsEngineConfig.getEndpoint(), odpsEngineConfig.getProject());

        odpsEngine = (OdpsEngine) EngineProxy.createInstance(odpsEngineConfig, subTaskRuntimeConfig);
    }

    @Override
    public boolean canAccess() {
        // Same endpoint and project short-circuits to true; otherwise access needs a matching
        // cluster mode and a positive access check from the engine.
        boolean result = isSameProject(odpsConnection, odpsEngineConfig) || canAccess(odpsConnection, odpsEngineConfig);
        LOG.info("Engine {} can access {} {} result {}!", odpsEngineConfig.getProject(), odpsConnection.getProject(), odpsConnection.getTable(), result);
        return result;
    }

    @Override
    public String getConnectionNameSpace() {
        return odpsConnection.getProject();
    }

    private boolean canAccess(OdpsConnection odpsConnection, OdpsEngineConfig odpsEngineConfig) {
        // Compares the names of two enum constants, so a cluster mode and a connection type match
        // only when their constant names are spelled the same.
        if (!odpsEngineConfig.getClusterMode().name().equals(odpsConnection.getType().name())) {
            return false;
        }
        return engineTool.canAccess(odpsConnection.getProject(), odpsConnection.getTable());
    }

    private boolean isSameProject(OdpsConnection connection, OdpsEngineConfig engine) {
        String connectionEndpoint = connection.getEndPoint();
        String connectionProject = connection.getProject();
        String engineEndpoint = engine.getEndpoint();
        String engineProject = engine.getProject();
        // Both endpoint and project must be equal strings, compared case-sensitively; a null
        // connection endpoint or project throws NullPointerException.
        return connectionEndpoint.equals(engineEndpoint) && connectionProject.equals(engineProject);
    }

    /**
     * load information from input table to output table set
     *
     * @param loadRequest the load request
     * @return true with success
     * @throws WuliangException if error happened
     */
    @Override
    public boolean innerLoad(LoadRequest loadRequest) throws WuliangException {
        SetLocation inputSet = loadRequest.getSubTaskContext().getInputSet();
        SetLocation outputSet = loadRequest.getSubTaskContext().getOutputSet();
        Map<String, String> columns = new HashMap<>();

        // The only column mapping is the input set's mapping name to the output set's mapping
        // name.
        columns.put(inputSet.getMappingName(), outputSet.getMappingName());

        LOG.info("Is not sample project,start copy!");
        // The output set is created on the engine side before the copy, so the upload session has
        // a target table.
        engineTool.createSet(outputSet);

        String sourceTable = odpsConnection.getTable();
        // The source partition comes from the connection settings, not from the input set; null or
        // empty means the whole table is read.
        String partitionSpec = odpsConnection.getPartitionSpec();
        LOG.info("From {} to {}", connectionTool.getOdps().getDefaultProject(), engineTool.getOdps().getDefaultProject());
        // Direction is connection to engine, with isWrite false.
        return loadOdps2Odps(connectionTool, engineTool, sourceTable, partitionSpec, outputSet, columns, false);
    }

    public boolean write(SetLocation inputSet) throws WuliangException {
        LOG.info("Write input table {} to output {}", inputSet);

        // When both sides are the same project the data is already in place, so this reports
        // success without copying.
        if (isSameProject(odpsConnection, odpsEngineConfig)) {
            LOG.info("Input cluster {} and output cluster {} is same project ,skip !", odpsConnection.getProject(), odpsEngineConfig.getProject());
            return true;
        }
        String outputTableName = inputSet.getUri();
        String outputSpec = inputSet.getPartitionSpec();
        // The existence check runs against the connection project, which is the target here, using
        // the same table name as the engine-side input.
        if (!checkTableExist(outputTableName)) {
            LOG.error("Output table {} is not ready, skip write!", outputTableName);
            return false;
        }

        LOG.info("Check output set {}", inputSet);

        Map<String, String> columns = new HashMap<>();
        // The engine-side column "id" feeds the target's mapping column.
        columns.put("id", inputSet.getMappingName());

        // The target location reuses the input's table name and partition spec, with one MAPPING
        // attribute named "id".
        SetLocation outputSet = new SetLocation();
        outputSet.setUri(outputTableName);
        outputSet.setPartitionSpec(outputSpec);

        AttrInfo attrInfo = new AttrInfo();
        attrInfo.setAttrName("id");
        attrInfo.setAttrType(AttrType.MAPPING);
        outputSet.addAttrInfo(attrInfo);

        String inputTable = inputSet.getUri();
        LOG.info("From project {} write to project {}", engineTool.getOdps().getDefaultProject(), connectionTool.getOdps().getDefaultProject());
        // Roles are reversed from innerLoad: the engine side is read in full with no partition
        // filter, and isWrite is true.
        return loadOdps2Odps(engineTool, connectionTool, inputTable, null, outputSet, columns, true);
    }

    @Override
    public void checkInputExist(SetLocation inputLocation) throws WuliangException {
        if (null == inputLocation) {
            LOG.error("Check input status with null input....");
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input set is not exist");
        }
        String tableName = inputLocation.getUri();
        if (!connectionTool.tableExist(tableName)) {
            LOG.error("Table {} not exist", tableName);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input table not exist!");
        }
        // After the table, the requested partition must also exist in the connection project.
        if (!connectionTool.partitionExist(tableName, inputLocation.getPartitionSpec())) {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Table' partition not exist");
        }
    }

    private boolean checkTableExist(String name) {
        // A null or empty name counts as not existing, and so does any error while checking.
        if (Strings.isNullOrEmpty(name)) {
            return false;
        }
        try {
            return connectionTool.getOdps().tables().exists(name);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error check table {}", e);
            return false;
        }
    }

    private boolean loadOdps2Odps(final OdpsTool source, final OdpsTool target, final String sourceTable, String partitionSpec, final SetLocation outputSet,
        Map<String, String> columns, boolean isWrite) throws WuliangException {

        String sourceProject = source.getOdps().getDefaultProject();
        String outputTable = outputSet.getUri();
        String targetProject = target.getOdps().getDefaultProject();
        TableTunnel sourceTableTunnel = source.createTunnel();
        TableTunnel targetTableTunnel = target.createTunnel();
        String outputPartitionSpec = outputSet.getPartitionSpec();

        try {
            LOG.info("Create down load session from {} table {} to target {} table {}", sourceProject, sourceTable, targetProject, outputTable);
            TableTunnel.DownloadSession downloadSession;
            if (Strings.isNullOrEmpty(partitionSpec)) {

                downloadSession = sourceTableTunnel.createDownloadSession(sourceProject, sourceTable);
            } else {
                PartitionSpec spec = new PartitionSpec(partitionSpec);
                downloadSession = sourceTableTunnel.createDownloadSession(sourceProject, sourceTable, spec);

            }
            Long totalCount = downloadSession.getRecordCount();
            Long startLine = OdpsTool.READ_START.longValue();
            // One thread per block of Constants.SPLIT_BLOCK_RECORD records plus one; for example,
            // with a block size of B, a count of 2.5B gives 2 + 1 = 3 threads, and an empty table
            // gives 1.
            Long splitCount = totalCount / Constants.SPLIT_BLOCK_RECORD + 1;
            int threadNum = splitCount.intValue();
            // Keeps at least one thread, which also covers a split count too large to fit in an
            // int.
            if (threadNum < 1) {
                threadNum = 1;
            }
            LOG.info("Create loader: totalCount={}, splitCount={}, threadNum={}", totalCount, splitCount, threadNum);
            // Equal shares by integer division; the last thread takes the remainder. For example,
            // 10 records over 3 threads, starting at 0, read 3, 3 and 4 records.
            Long perThreadCount = totalCount / threadNum;
            Long blockId = 0L;
            // Block ids run 0 to threadNum - 1, one per executor, and the same array is passed to
            // commit so every uploaded block is included.
            Long[] blockIds = new Long[threadNum];

            TableTunnel.UploadSession uploadSession;
            if (Strings.isNullOrEmpty(outputPartitionSpec)) {
                uploadSession = targetTableTunnel.createUploadSession(targetProject, outputTable);
            } else {
                PartitionSpec outputSpec = new PartitionSpec(outputPartitionSpec);
                uploadSession = targetTableTunnel.createUploadSession(targetProject, outputTable, outputSpec);
            }

            List<OdpsWriterOdpsLoadExecutor> loadExecutorList = new ArrayList<>();
            for (int i = 0; i < threadNum; i++) {
                if (i == threadNum - 1) {
                    // the last thread just read spare rows.
                    perThreadCount = totalCount - startLine;
                }
                OdpsWriterOdpsLoadExecutor loadExecutor = new OdpsWriterOdpsLoadExecutor(downloadSession, startLine, perThreadCount,
                    uploadSession, blockId, columns, isWrite);
                loadExecutorList.add(loadExecutor);
                blockIds[i] = blockId;
                blockId = blockId + 1;
                startLine = startLine + perThreadCount;
            }
            // The pool size equals the number of executors, so every block runs at the same time.
            MultiThreadExecutor multiThreadExecutor = new MultiThreadExecutor(threadNum, loadExecutorList, THREAD_NAME);
            List<Boolean> result = multiThreadExecutor.execute();
            // Success needs one result per executor, each exactly TRUE; a null list, a short list
            // or a null entry all count as failure.
            boolean allSuccess = result != null && result.size() == threadNum;
            if (allSuccess) {
                for (Boolean blockResult : result) {
                    if (!Boolean.TRUE.equals(blockResult)) {
                        allSuccess = false;
                        break;
                    }
                }
            }
            if (!allSuccess) {
                LOG.error("Loader not all blocks succeeded: threadNum={} result {}, skip commit!", threadNum, result);
                // Returning before commit means nothing from this upload session is committed.
                return false;
            }
            // Commits all blocks together, after every executor has finished.
            uploadSession.commit(blockIds);
            LOG.info("Finish loader: totalCount={}, splitNum={}, threadNum={} allSuccess {}", totalCount, splitCount, threadNum, result);

            LOG.info("Summit to server...... {}", blockIds);
            return true;
        } catch (TunnelException e) {
            LOG.error("odps load to odps happens TunnelException", e);
            throw new WuliangException(ErrorCode.TASK_EXECUTE_ERROR_FOR, "结果数据写入异常");
        } catch (Exception e1) {
            e1.printStackTrace();
            LOG.error("odps load to odps happens InterruptedException", e1);
            throw new WuliangException(ErrorCode.TASK_EXECUTE_ERROR_FOR, "结果数据写入执行异常");
        }
    }

}
