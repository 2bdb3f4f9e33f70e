/*
 * Moves a JDBC table into ODPS, and ODPS data back into a JDBC table, in parallel blocks.
 * innerLoad counts the source rows and asks InputRead for splits. It creates the ODPS table from
 * the mapped JDBC types plus an extra smpc_index_uid string column. Each split then gets an
 * OdpsWriterLoadExecutor that writes its own block id into one shared tunnel upload session. write
 * does the reverse with JdbcWriterLoadExecutor tasks fed by an InputRead over an ODPS connection
 * built from the engine config. Both paths hand their tasks to executeLoaderTask, which runs them
 * on a capped thread pool.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.ds.JdbcConnection;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.OdpsEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.core.common.Constants;
import com.alibaba.dt.wuliang.core.loader.executor.callable.JdbcWriterLoadExecutor;
import com.alibaba.dt.wuliang.core.loader.executor.callable.OdpsWriterLoadExecutor;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.input.InputReadFactory;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.tunnel.TableTunnel;
import com.aliyun.odps.tunnel.TunnelException;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC 数据分批导入 ODPS，并支持将 ODPS 数据分批写回 JDBC
 */
public class Jdbc2OdpsLoader extends BaseLoader{

    private static final Logger LOG = LoggerFactory.getLogger(Jdbc2OdpsLoader.class);
    protected JdbcConnection jdbcConnection;
    protected JdbcTool jdbcTool;
    protected OdpsEngineConfig odpsEngineConfig;
    protected OdpsTool engineTool;
    protected String projectName;
    /**
     * Built from the constructor's JDBC connection; innerLoad reads through it, while write builds
     * its own InputRead over ODPS.
     */
    protected InputRead inputRead;
    /**
     * Passed to MultiThreadExecutor as the task batch name for both directions.
     */
    private static final String LOAD_NAME = "jdbc_to_mysql";

    public Jdbc2OdpsLoader(Connection connection, EngineConfig engineConfig) throws WuliangException {
        super(connection, engineConfig);
        inputRead = InputReadFactory.create(connection);

        // Both type checks throw UnsupportedOperationException rather than WuliangException.
        if (!(connection instanceof JdbcConnection)) {
            throw new UnsupportedOperationException("Connection 必须要求是Jdbc类型");
        }
        this.jdbcConnection = (JdbcConnection) connection;
        this.jdbcTool = new JdbcTool(jdbcConnection.getJdbcUrl(),
                jdbcConnection.getNameSpace(),
                jdbcConnection.getDriverClassName(),
                jdbcConnection.getUsername(), jdbcConnection.getPassword());

        if (!(engineConfig instanceof OdpsEngineConfig)) {
            throw new UnsupportedOperationException("EngineConfig 必须要求是Odps类型");
        }
        this.odpsEngineConfig = (OdpsEngineConfig) engineConfig;
        // The tool, projectName and the upload session opened in innerLoad all use the engine
        // config's project.
        this.engineTool = new OdpsTool(odpsEngineConfig.getAccessId(), odpsEngineConfig.getAccessKey(),
                odpsEngineConfig.getEndpoint(), odpsEngineConfig.getProject());
        projectName = odpsEngineConfig.getProject();
    }

    @Override
    public boolean canAccess() {
        return false;
    }

    @Override
    public String getConnectionNameSpace() {
        return jdbcConnection.getNameSpace();
    }


    /**
     * Maps eight JDBC types. Any other type throws UnsupportedOperationException, and a null type
     * throws NullPointerException from the switch. In innerLoad that happens before the ODPS table
     * is created, so one unmapped column stops the whole load.
     */
    public OdpsType typeMapping(JDBCType jdbcType) {
        //todo 按需扩展
        switch (jdbcType) {
            case VARCHAR:
                return OdpsType.STRING;
            case INTEGER:
                return OdpsType.INT;
            case DOUBLE:
                return OdpsType.DOUBLE;
            case FLOAT:
                return OdpsType.FLOAT;
            case BIGINT:
                return OdpsType.BIGINT;
            case DATE:
                return OdpsType.DATE;
            case DECIMAL:
                return OdpsType.DECIMAL;
            case TIMESTAMP:
                return OdpsType.TIMESTAMP;
            default:
                throw new UnsupportedOperationException("未做映射");
        }
    }

    @Override
    public boolean innerLoad(LoadRequest loadRequest)
            throws WuliangException {
        SetLocation inputSet = loadRequest.getSubTaskContext().getInputSet();
        SetLocation outputSet = loadRequest.getSubTaskContext().getOutputSet();

        String inputTable = inputSet.getUri();
        String filterCause = inputSet.getFilterCause();
        //输入字段：映射字段 + 扩展字段
        List<String> inputColumns = new ArrayList<>(
                Arrays.asList(inputSet.getMappingName())
        );
        // Extension attributes follow the mapping names in the set's attribute order; collect
        // never returns null.
        List<String> configColumns = inputSet.getAttrInfos().stream()
                .filter(elem -> AttrType.EXTEND.equals(elem.getAttrType()))
                .map(AttrInfo::getAttrName)
                .collect(Collectors.toList());
        if (configColumns != null) {
            inputColumns.addAll(configColumns);
        }
        List<String> outputColumns = new ArrayList<>(
                Arrays.asList(outputSet.getMappingName())
        );
        List<String> outColumns = outputSet.getAttrInfos().stream()
                .filter(elem -> AttrType.EXTEND.equals(elem.getAttrType()))
                .map(AttrInfo::getAttrName)
                .collect(Collectors.toList());
        if (configColumns != null) {
            outputColumns.addAll(outColumns);
        }

        // Pairs names by position up to the shorter list: inputs [a, b, c] with outputs [x, y]
        // give {a=x, b=y}, and c is dropped. A repeated input name keeps its last pairing.
        Map<String, String> columns = new HashMap<>();
        int allSize = Math.min(inputColumns.size(), outputColumns.size());
        for (int i = 0; i < allSize; i++) {
            columns.put(inputColumns.get(i), outputColumns.get(i));
        }

        String outputTable = outputSet.getUri();
        // 创建InputSplit
        Long totalCount = this.inputRead.getRecordCount(inputTable, filterCause);
        // One split per SPLIT_BLOCK_RECORD rows plus one: with 1000-row blocks, 2500 rows give
        // 2500/1000+1 = 3 splits, and 0 rows give 1.
        Long splitCount = totalCount / Constants.SPLIT_BLOCK_RECORD.intValue() + 1;
        int splitNum = splitCount > 1L ? splitCount.intValue() : 1;
        InputSplit[] inputSplit = this.inputRead.createInputSplit(splitNum);
        // InputRead may return a different number of splits than requested, so the real count
        // sizes the block ids and the thread pool.
        splitNum = inputSplit.length;
        try {
            //获取输入表jdbc字段类型定义
            Map<String, JDBCType> inputColumnTypeMapping = jdbcTool.describe(inputTable, inputColumns);
            // Types come from the input columns but the table is named with outputColumns, so each
            // output column takes the type of the input column at the same position.
            List<String> attrTypes = inputColumns.stream()
                    .map(column -> typeMapping(inputColumnTypeMapping.get(column)).name())
                    .collect(Collectors.toList());
            //创建ODPS表
            outputColumns.add("smpc_index_uid");
            // The name and its STRING type are appended together, keeping both lists aligned; the
            // column map above does not include it.
            attrTypes.add(OdpsType.STRING.name());
            engineTool.createTable(outputColumns, outputTable, "load from jdbc connection",
                    attrTypes);

            // One session is shared by every task, and each task writes under its own block id.
            final TableTunnel.UploadSession uploadSession = engineTool.createTunnel().createUploadSession
                    (projectName, outputTable);
            List<CallableExecutor> tasks = new ArrayList<>();
            // Block ids run 0 to splitNum-1 in split order, so blockIds[i] is i; each task also
            // gets its split's offset.
            Long blockId = 0L;
            Long[] blockIds = new Long[splitNum];
            for (InputSplit input : inputSplit) {
                RecordReader recordReader = this.inputRead.createRecordReader(input);
                OdpsWriterLoadExecutor writeExecutor = new OdpsWriterLoadExecutor(recordReader, uploadSession,
                        blockId, columns, input.getOffset());
                tasks.add(writeExecutor);
                blockIds[blockId.intValue()] = blockId;
                blockId++;
                LOG.info("Create loader task: {},  blockId={}", inputSplit, blockId);
            }
            return executeLoaderTask(totalCount, splitNum, tasks, blockIds, uploadSession);
        } catch (TunnelException e) {
            // Only TunnelException becomes false here; other exceptions, such as an unmapped type,
            // propagate.
            LOG.error("loader exception", e);
            return false;
        }
    }

    /**
     * 执行任务
     */
    private boolean executeLoaderTask(long totalCount, int splitNum, List<CallableExecutor> tasks, Long[] blockIds,
                                      TableTunnel.UploadSession uploadSession) throws WuliangException {
        int threadNum = splitNum;
        LOG.info("Create loader: totalCount={}, splitNum={}, threadNum={}", totalCount, splitNum, threadNum);
        // Any failure while running, including a null maxWorkerThread unboxed to int, becomes a
        // WuliangException; otherwise the result is true.
        try {
            Integer maxLoadThread = subTaskRuntimeConfig.getMaxWorkerThread();
            // The split count capped by maxWorkerThread: with a cap of 8, 3 splits use 3 threads
            // and 20 splits use 8.
            int corePollSize = Math.min(threadNum, maxLoadThread);
            MultiThreadExecutor multiThreadExecutor = new MultiThreadExecutor<>(corePollSize, tasks, LOAD_NAME);
            multiThreadExecutor.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.TASK_EXECUTE_ERROR_FOR, "数据加载到ODPS异常");
        }
        return true;
    }

    /**
     * 批量写入数据
     */
    public boolean write(SetLocation inputSet) throws WuliangException {
        // Copies an ODPS table back into the JDBC table of the same name. Input and output columns
        // are both every attribute name, so the column map pairs each name with itself.
        String inputTable = inputSet.getUri();
        List<String> inputColumns = inputSet.getAttrInfos().stream()
                .map(AttrInfo::getAttrName)
                .collect(Collectors.toList());
        List<String> outputColumns = inputSet.getAttrInfos().stream()
                .map(AttrInfo::getAttrName)
                .collect(Collectors.toList());
        //暂不支持字段映射
        Map<String, String> columns = new HashMap<>();
        int allSize = Math.min(inputColumns.size(), outputColumns.size());
        for (int i = 0; i < allSize; i++) {
            columns.put(inputColumns.get(i), outputColumns.get(i));
        }
        String outputTable = inputSet.getUri();
        String filterCause = inputSet.getFilterCause();
        //创建InputRead
        Connection engineConnection = createConnection(this.odpsEngineConfig, inputSet);
        // This local InputRead reads ODPS and hides the field built from the JDBC connection.
        InputRead inputRead = InputReadFactory.create(engineConnection);

        // 创建InputSplit
        Long totalCount = inputRead.getRecordCount(outputTable, filterCause);
        //split
        Long splitCount = totalCount / Constants.SPLIT_BLOCK_RECORD.intValue();
        // Unlike innerLoad there is no extra split: with 1000-row blocks, 1999 rows give 1 split
        // and 2500 rows give 2.
        int splitNum = splitCount > 1L ? splitCount.intValue() : 1;
        InputSplit[] inputSplit = inputRead.createInputSplit(splitNum);
        splitNum = inputSplit.length;
        try {
            List<CallableExecutor> tasks = new ArrayList<>();
            Long blockId = 0L;
            Long[] blockIds = new Long[splitNum];
            for (InputSplit input : inputSplit) {
                RecordReader recordReader = inputRead.createRecordReader(input);
                // Every task shares this.jdbcTool and writes into inputTable.
                JdbcWriterLoadExecutor writeExecutor =
                        new JdbcWriterLoadExecutor(recordReader, this.jdbcTool, inputTable, columns);
                tasks.add(writeExecutor);
                blockIds[blockId.intValue()] = blockId;
                blockId++;
                LOG.info("Create loader task: {},  blockId={}", inputSplit, blockId);
            }
            // This path needs no upload session, so null is passed; a WuliangException from
            // execution is caught below and returned as false.
            return executeLoaderTask(totalCount, splitNum, tasks, blockIds, null);
        } catch (Exception e) {
            LOG.error("loader exception", e);
            return false;
        }
    }


    @Override
    public void checkInputExist(SetLocation inputLocation) throws WuliangException {
        // A null location and a table jdbcTool cannot find both raise SS_RUN_JOB_ERROR_FOR.
        if (null == inputLocation) {
            LOG.error("Check input status with null input....");
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input set is not exist");
        }
        String tableName = inputLocation.getUri();
        //校验表是否存在
        if (!jdbcTool.tableExist(tableName)) {
            LOG.error("Table {} not exist", tableName);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input table not exist!");
        }
    }

    /**
     * Builds the ODPS read connection from the set's table, all attribute names in order, its
     * filter and its partition spec. Endpoint, project and credentials come from the engine
     * config.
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

}
