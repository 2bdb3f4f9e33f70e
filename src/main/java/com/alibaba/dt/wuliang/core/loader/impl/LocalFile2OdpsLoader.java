/*
 * Loads local CSV files into an ODPS table. The constructor accepts only a CsvConnection with an
 * OdpsEngineConfig; it builds an OdpsTool from the engine credentials and an InputRead over the
 * CSV source. innerLoad pairs input and output column names and picks a split count from the
 * number of entries in the source directory. It then creates the target table and one tunnel
 * upload session, runs one OdpsWriterLoadExecutor per split on a bounded pool, and commits every
 * block id at once. write reads an ODPS table through a connection built by createConnection and
 * runs LocalFileWriteLoadExecutor tasks, with no session to commit.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.CsvConnection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.OdpsEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.core.common.Constants;
import com.alibaba.dt.wuliang.core.loader.executor.callable.LocalFileWriteLoadExecutor;
import com.alibaba.dt.wuliang.core.loader.executor.callable.OdpsWriterLoadExecutor;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.input.InputReadFactory;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.aliyun.odps.tunnel.TableTunnel;
import com.aliyun.odps.tunnel.TunnelException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFile2OdpsLoader extends File2OdpsLoader {

    private static final Logger LOG = LoggerFactory.getLogger(LocalFile2OdpsLoader.class);
    protected CsvConnection csvConnection;
    protected OdpsEngineConfig odpsEngineConfig;
    protected OdpsTool engineTool;
    protected String projectName;
    /**
     * Reader adapter over the CSV connection; innerLoad uses it for splitting and counting, while
     * write declares its own local adapter of the same name.
     */
    protected InputRead inputRead;

    /**
     * Thread name handed to MultiThreadExecutor for every loader pool this class starts.
     */
    private static final String LOCAL_LOAD_THREAD_NAME = "local_to_odps";

    public LocalFile2OdpsLoader(Connection connection, EngineConfig engineConfig)
        throws WuliangException {
        super(connection, engineConfig);
        // Created before the type check, so the factory sees the connection whatever its type.
        inputRead =  InputReadFactory.create(connection);
        if (connection instanceof CsvConnection) {
            csvConnection = (CsvConnection)connection;
        } else {
            throw new UnsupportedOperationException("Connection 必须要求是文件类型");
        }

        if (engineConfig instanceof OdpsEngineConfig) {
            odpsEngineConfig = (OdpsEngineConfig)engineConfig;
            engineTool =  new OdpsTool(odpsEngineConfig.getAccessId(), odpsEngineConfig.getAccessKey(), odpsEngineConfig.getEndpoint(),
                odpsEngineConfig.getProject());
            projectName = odpsEngineConfig.getProject();
        } else {
            throw new UnsupportedOperationException("EngineConfig 必须要求是Odps类型");
        }
    }

    @Override
    public boolean canAccess() {
        return false;
    }

    @Override
    public String getConnectionNameSpace() {
        return null;
    }

    /**
     * Reads the ODPS table named by the set's URI, applying its filter, and hands each split's
     * records to a LocalFileWriteLoadExecutor. Any exception inside the try, including the
     * WuliangException from executeLoaderTask, becomes a false return. The record count and split
     * creation run outside the try, so their errors still propagate.
     */
    public boolean write(SetLocation inputSet) throws WuliangException{
        // 输入表
        String inputTable = inputSet.getUri();
        // 字段
        List<String> inputColumns =  inputSet.getAttrInfos().stream()
            .map(AttrInfo::getAttrName)
            .collect(Collectors.toList());
        // 输出的列名
        List<String> outputColumns = inputSet.getAttrInfos().stream()
            .map(AttrInfo::getAttrName)
            .collect(Collectors.toList());

        // Both name lists come from the same attributes, so every column maps to itself; duplicate
        // names collapse into one entry.
        Map<String, String> columns = new HashMap<>();
        int allSize = Math.min(inputColumns.size(), outputColumns.size());
        for (int i = 0; i < allSize; ++i) {
            columns.put(inputColumns.get(i), outputColumns.get(i));
        }
        // 获取输出表

        String outputTable = inputSet.getUri();
        String filterCause = inputSet.getFilterCause();
        Connection engineConnection = createConnection(odpsEngineConfig, inputSet);
        // 初始化readInput的适配器
        InputRead inputRead = InputReadFactory.create(engineConnection);
        // 并行度
        Long totalCount = inputRead.getRecordCount(outputTable, filterCause);
        // Integer division by the block size, e.g. 2.5 blocks' worth of records gives 2 splits;
        // anything under two blocks falls back to 1.
        Long splitCount = totalCount / Constants.SPLIT_BLOCK_RECORD.intValue();
        int splitNum = (splitCount > 1) ? splitCount.intValue() : 1;
        // 获取切片
        InputSplit[] inputSplit = inputRead.createInputSplit(splitNum);
        // blockIds and the thread count are sized from the splits actually returned, not from the
        // number requested.
        splitNum = inputSplit.length;
        try {
            List<CallableExecutor> tasks = new ArrayList<>();
            Long blockId = 0L;
            Long[] blockIds = new Long[splitNum];
            for (InputSplit input : inputSplit) {
                RecordReader recordReader = inputRead.createRecordReader(input);
                LocalFileWriteLoadExecutor localFileWriteLoadExecutor = new LocalFileWriteLoadExecutor(recordReader, inputTable, columns);
                tasks.add(localFileWriteLoadExecutor);
                // Block ids run 0..n-1 in split order, and the array position equals the id.
                blockIds[blockId.intValue()] = blockId;
                blockId = blockId + 1;
                LOG.info("Create loader task: {},  blockId={}", inputSplit, blockId);
            }

            return executeLoaderTask(totalCount, splitNum, tasks, blockIds, null);
        } catch (Exception e) {
            LOG.error("loader exception", e);
            return false;
        }
    }

    /**
     * Builds an engine-side connection: the table, columns, filter and partition come from the
     * set, while the endpoint, project and credentials come from the engine config.
     */
    private Connection createConnection(OdpsEngineConfig odpsEngineConfig, SetLocation outputSet) {
        OdpsConnection odpsConnection = new OdpsConnection();
        odpsConnection.setTable(outputSet.getUri());
        List<String> outputColumns = outputSet.getAttrInfos().stream()
            .map(AttrInfo::getAttrName)
            .collect(Collectors.toList());
        odpsConnection.setColumns(outputColumns);
        odpsConnection.setFilterCause(outputSet.getFilterCause());
        odpsConnection.setPartitionSpec(outputSet.getPartitionSpec());
        odpsConnection.setEndPoint(odpsEngineConfig.getEndpoint());
        odpsConnection.setProject(odpsEngineConfig.getProject());
        odpsConnection.setAccessId(odpsEngineConfig.getAccessId());
        odpsConnection.setAccessKey(odpsEngineConfig.getAccessKey());
        return odpsConnection;
    }

    @Override
    public boolean innerLoad(LoadRequest loadRequest) throws WuliangException {
        LOG.info("loadRequest {}", loadRequest);
        SetLocation inputSet = loadRequest.getSubTaskContext().getInputSet();

        SetLocation outputSet = loadRequest.getSubTaskContext().getOutputSet();
        // 输入表
        String inputTable = inputSet.getUri();
        String filterCause = inputSet.getFilterCause();
        // 字段
        List<String> inputColumns = new ArrayList<String>(Arrays.asList(inputSet.getMappingName()));
        // 3 命名规则指定 输出的列名
        List<String> configColumns = inputSet.getAttrInfos().stream()
            .filter(elem-> AttrType.EXTEND.equals(elem.getAttrType()))
            .map(AttrInfo::getAttrName).collect(Collectors.toList());
        // Collectors.toList never yields null, so the EXTEND names are always appended.
        if (configColumns != null) {
            inputColumns.addAll(configColumns);
        }

        List<String> outputColumns = new ArrayList<String>(Arrays.asList(outputSet.getMappingName()));
        // 3 命名规则指定 输出的列名
        List<String> outColumns = outputSet.getAttrInfos().stream()
            .filter(elem-> AttrType.EXTEND.equals(elem.getAttrType()))
            .map(AttrInfo::getAttrName).collect(Collectors.toList());
        if (configColumns != null) {
            outputColumns.addAll(outColumns);
        }

        Map<String, String> columns = new HashMap<>();
        // Pairs by position and drops extras, e.g. inputs [a,b,c] and outputs [x,y] give {a=x,
        // b=y}.
        int allSize = Math.min(inputColumns.size(), outputColumns.size());
        for (int i = 0; i < allSize; ++i) {
            columns.put(inputColumns.get(i), outputColumns.get(i));
        }
        // 4 获取输出表
        String outputTable = outputSet.getUri();
        // The source path must exist; otherwise the load fails with INTERNAL_ERROR before any
        // table is created.
        File table = new File(csvConnection.getRealPath());
        if (!table.exists()) {
            LOG.error("file {} not exist", table.getAbsolutePath());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR);
        }
        // Each entry in the directory counts as one requested split, e.g. 5 files request 5
        // splits; 0 or 1 entries request 1.
        Integer splitCount = table.list().length;
        int splitNum =(splitCount > 1) ? splitCount.intValue() : 1;
        // 获取切片
        InputSplit[] inputSplit = inputRead.createInputSplit(splitNum);
        splitNum = inputSplit.length;
        try {
            // Added after the column map is built, so the created table has this extra column with
            // no source column mapped to it.
            outputColumns.add("smpc_index_uid");
            engineTool.createTable(outputColumns, outputTable, "load from local file connection", null);
            // One session is shared by all writers; each writes under its own blockId, and
            // executeLoaderTask commits them together.
            TableTunnel.UploadSession uploadSession = engineTool.createTunnel().createUploadSession(projectName, outputTable);

            List<CallableExecutor> tasks = new ArrayList<>();
            Long blockId = 0L;
            Long[] blockIds = new Long[splitNum];
            for (InputSplit input : inputSplit) {
                RecordReader recordReader = inputRead.createRecordReader(input);
                OdpsWriterLoadExecutor writeExecutor = new OdpsWriterLoadExecutor(recordReader, uploadSession, blockId, columns, input.getOffset());
                tasks.add(writeExecutor);
                blockIds[blockId.intValue()] = blockId;
                blockId = blockId + 1;
                LOG.info("Create loader task: {},  blockId={}", inputSplit, blockId);
            }

            // The total count here comes from the CSV reader and is only logged.
            return executeLoaderTask(inputRead.getRecordCount(), splitNum, tasks, blockIds, uploadSession);
        } catch ( TunnelException e) {
            LOG.error("loader exception", e);
            return false;
        }
    }

    /**
     * The pool size is min(maxWorkerThread, splitNum), e.g. a limit of 8 with 3 splits gives 3
     * threads. The session is committed only after multiThreadExecutor.execute() returns, and any
     * exception from the tasks or the commit is rethrown as TASK_EXECUTE_ERROR_FOR. totalCount is
     * used only in logs.
     */
    private boolean executeLoaderTask(long totalCount, int splitNum, List<CallableExecutor> tasks, Long[] blockIds, TableTunnel.UploadSession uploadSession)
        throws WuliangException {
        int threadNum = splitNum;
        LOG.info("Create loader: totalCount={}, splitNum={}, threadNum={}", totalCount, splitNum, threadNum);
        try {
            Integer maxLoadThread = subTaskRuntimeConfig.getMaxWorkerThread();
            int corePollSize = Math.min(maxLoadThread, threadNum);
            MultiThreadExecutor multiThreadExecutor =  new MultiThreadExecutor<>(corePollSize, tasks, LOCAL_LOAD_THREAD_NAME);
            multiThreadExecutor.execute();
            // local file writes have no upload session to commit
            if (uploadSession != null) {
                // One commit with every block id created for this load.
                uploadSession.commit(blockIds);
            }
            LOG.info("Finish loader: totalCount={}, splitNum={}, threadNum={}", totalCount, splitNum, threadNum);
            LOG.info("Summit to server...... {}", blockIds);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.TASK_EXECUTE_ERROR_FOR, "数据加载到ODPS异常");
        }
    }

}
