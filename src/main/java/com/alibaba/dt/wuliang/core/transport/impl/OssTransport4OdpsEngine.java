/*
 * Moves data between OSS object storage and an ODPS project through one OdpsTool and project name,
 * both fixed by the constructors. Downloads write CSV objects into an ODPS table through a single
 * tunnel upload session: each object gets its own block, worker executors load the blocks in
 * parallel, and all blocks are committed together at the end. Uploads go the other way: they
 * create an external CSV table over an OSS path, then fill it with INSERT OVERWRITE from an ODPS
 * table. Column type lookup and removal of a task's OSS step object are also handled here.
 */
package com.alibaba.dt.wuliang.core.transport.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.OdpsEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.core.common.OdpsTypeEnum;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.alibaba.dt.wuliang.core.transport.BaseOssTransport;
import com.alibaba.dt.wuliang.core.transport.executor.OssDownload2OdpsExecutor;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.aliyun.odps.Column;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.Table;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordWriter;
import com.aliyun.odps.tunnel.TableTunnel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssTransport4OdpsEngine extends BaseOssTransport {


    private static final Logger LOG = LoggerFactory.getLogger(OssTransport4OdpsEngine.class);

    /**
     * ODPS project that tunnel upload sessions are opened against; it comes from the same
     * connection or engine config as engineTool.
     */
    private String project;

    private OdpsTool engineTool;

    private static Integer DEFAULT_UPLOAD_WAIT_INTERVAL = 30;
    private final Long KEEP_ALIVE_TIME = 1000 * 30L ;// 30s

    private static final String DEFAULT_PATH = "/home/admin/temp";

    /**
     * Number of attempts downLoad makes on one object before it gives up and throws.
     */
    private final int MAX_RETRY_TIME = 3;

    public OssTransport4OdpsEngine(TransportConfig transportConfig, Connection connection)
            throws WuliangException {
        super(transportConfig, connection);
        // Any Connection is turned into an OdpsConnection. A non-ODPS one goes through a Gson JSON
        // round trip, so only fields whose names match OdpsConnection carry over.
        OdpsConnection odpsConnection;
        if (connection instanceof OdpsConnection) {
            odpsConnection = (OdpsConnection) connection;
        } else {
            odpsConnection = gson.fromJson(gson.toJson(connection), OdpsConnection.class);
        }
        this.engineTool = new OdpsTool(odpsConnection.getAccessId(),
                odpsConnection.getAccessKey(),
                odpsConnection.getEndPoint(), odpsConnection.getProject());
        this.project = odpsConnection.getProject();
    }

    public OssTransport4OdpsEngine(TransportConfig transportConfig,
            EngineConfig engineConfig) throws WuliangException {
        super(transportConfig, engineConfig);
        // Only ODPS engine configs are accepted. Any other type fails at construction rather than
        // on first use.
        if (!(engineConfig instanceof OdpsEngineConfig)) {
            throw new UnsupportedOperationException("EngineConfig 必须要求是Odps类型");
        }
        OdpsEngineConfig thisEngine = (OdpsEngineConfig) engineConfig;
        this.project = thisEngine.getProject();
        this.engineTool = new OdpsTool(thisEngine.getAccessId(), thisEngine.getAccessKey(),
                thisEngine.getEndpoint(), thisEngine.getProject());
    }


    @Override
    public Map<String, JDBCType> getJdbcType(String inputTable, List<String> columns) {

        // Looks up both ordinary and partition columns of the table. A requested name that matches
        // neither is simply absent from the map. An ODPS type name with no OdpsTypeEnum constant
        // makes Enum.valueOf throw IllegalArgumentException.
        Map<String, JDBCType> columnType = new HashMap<>(columns.size());
        Table table = engineTool.getOdps().tables().get(inputTable);
        List<Column> clms = table.getSchema().getColumns();
        List<Column> ptts = table.getSchema().getPartitionColumns();
        for (Column column : clms) {
            if (columns.contains(column.getName())) {
                String odpsTypeName = column.getTypeInfo().getOdpsType().name().toUpperCase();
                JDBCType jdbcType = OdpsTypeEnum.valueOf(odpsTypeName).getJdbcType();
                columnType.put(column.getName(), jdbcType);
            }
        }
        for (Column column : ptts) {
            if (columns.contains(column.getName())) {
                String odpsTypeName = column.getTypeInfo().getOdpsType().name().toUpperCase();
                JDBCType jdbcType = OdpsTypeEnum.valueOf(odpsTypeName).getJdbcType();
                columnType.put(column.getName(), jdbcType);
            }
        }
        return columnType;
    }

    /**
     * Builds one name-to-value map for a tunnel record. A value given in partitionValue wins over
     * the record's own field. Otherwise the column's ODPS type picks the typed getter: FLOAT is
     * read as a double, and every type not listed is read as a string.
     */
    private Map<String, Object> readLine(Record record, List<String> columns,
            Map<String, Object> partitionValue) {
        Map<String, Object> columnValueMap = new HashMap<>(columns.size());
        Column[] clms = record.getColumns();
        // Type lookup keeps only requested columns, keyed by name. A column name the record lacks
        // therefore has no entry here.
        Map<String, OdpsType> columnType = Arrays.stream(clms)
                .filter(elem -> columns.contains(elem.getName()))
                .collect(Collectors.toMap(Column::getName, elem -> elem.getTypeInfo().getOdpsType()));
        for (int i = 0; i < columns.size(); i++) {
            String key = columns.get(i);
            OdpsType odpsType = columnType.get(key);
            if (partitionValue != null && partitionValue.containsKey(key)) {
                columnValueMap.put(key, partitionValue.get(key));
            } else {
                switch (odpsType) {
                    case BIGINT:
                        columnValueMap.put(key, record.getBigint(key));
                        break;
                    case FLOAT:
                    case DOUBLE:
                        columnValueMap.put(key, record.getDouble(key));
                        break;
                    case DECIMAL:
                        columnValueMap.put(key, record.getDecimal(key));
                        break;
                    case DATETIME:
                        columnValueMap.put(key, record.getDatetime(key));
                        break;
                    default:
                        columnValueMap.put(key, record.getString(key));
                }
            }
        }
        return columnValueMap;
    }

    /**
     * Appends every value in the map's key order to dataString, each formatted by preUploadHook
     * when one is set. After the values it adds one separator: a comma without a hook, or the
     * hook's splitter with one.
     */
    private void handlerLine(Map<String, Object> columnValueMap, StringBuilder dataString) {
        for (String columnName : columnValueMap.keySet()) {
            Object columnValue = columnValueMap.get(columnName);
            if (preUploadHook == null) {
                dataString.append(columnValue.toString());
            } else {
                dataString.append(preUploadHook.handler(columnName, columnValue));
            }
        }
        if (preUploadHook == null) {
            dataString.append(",");
        } else {
            dataString.append(preUploadHook.getSplitter());
        }
    }


    @Override
    public void createUri(SetLocation location) throws WuliangException {
        engineTool.createSet(location);
    }


    @Override
    public Long asyncDownLoad(SubTaskContext subTaskContext, SetLocation remoteLocation,
            SetLocation localLocation, List<String> object, Long blockId) throws WuliangException {
        // The local location's URI is the ODPS table the downloaded rows are written into. Its
        // attribute names give the target columns, in order.
        String outputTable = localLocation.getUri();
        List<String> columns = localLocation.getAttrInfos().stream()
                .map(AttrInfo::getAttrName).collect(Collectors.toList());
        String remoteName = localLocation.getMappingName();
        String oBucketName = transportConfig.getBucket();
        return downloadOssFiles(blockId, object, oBucketName, outputTable, columns, remoteName);
    }


    public Long downloadOssFiles(Long blockId, List<String> objects, String oBucketName,
            String outputTable,
            List<String> columns, String remoteName) throws WuliangException {
        LOG.info(
                "Download objects {} bucketName {} outputTable {} columns {},remoteName {} blockId {}",
                objects, oBucketName, outputTable, columns, remoteName, blockId);
        // An empty object list returns 0 before any tunnel or upload session is created.
        if (objects.isEmpty()) {
            LOG.warn("Down load file bucket {} is null", oBucketName);
            return 0L;
        }
        int objectSize = objects.size();
        // Worker count is the object count capped by maxTransportCount, then raised to at least 1.
        // For example, 5 objects with a cap of 3 use 3 workers, and 2 objects use 2.
        int consumerCount =
                objectSize >= transportRunTimeConfig.getMaxTransportCount() ? transportRunTimeConfig
                        .getMaxTransportCount() : objectSize;
        consumerCount = consumerCount < 1 ? 1 : consumerCount;
        LOG.info("Create download consumer count {}", consumerCount);

        String nameFormat = "download_from_oss_";
        CountDownLatch countDownLatch = new CountDownLatch(objectSize);

        TableTunnel tableTunnel = engineTool.createTunnel();

        TableTunnel.UploadSession rUploadSession;
        try {
            // One upload session is shared by all workers. Each worker writes its own block, and
            // nothing is visible in the table until commit.
            rUploadSession = tableTunnel.createUploadSession(project, outputTable);
        } catch (Exception e) {
            LOG.error("Create upload session to {} {} error {}", project, outputTable, e);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "When download data, create upload session error");
        }
        int objectCount = objects.size();
        Long[] blockIds = new Long[objectCount];
        List<OssDownload2OdpsExecutor> ossDownload2OdpsExecutors = new ArrayList<>();
        // Block ids are consecutive from the given start, one per object in list order. For
        // example, start 10 with three objects gives blocks 10, 11 and 12, and the same ids are
        // later committed.
        for (int i = 0; i < objectCount; i++) {
            blockIds[i] = blockId;
            Long finalBlockId = blockId;
            String threadObject = objects.get(i);
            OssDownload2OdpsExecutor ossDownload2OdpsExecutor = new OssDownload2OdpsExecutor(
                    rUploadSession, finalBlockId, threadObject, oBucketName, outputTable, columns,
                    objectCount, transportTool, transportRunTimeConfig);
            ossDownload2OdpsExecutor.setTaskCallBackService(taskCallBackService);
            ossDownload2OdpsExecutors.add(ossDownload2OdpsExecutor);

            LOG.info("Start down load thread {} start blockId {} final id {}",
                    countDownLatch.getCount(), blockId, finalBlockId);
            blockId++;
        }
        MultiThreadExecutor multiThreadExecutor = new MultiThreadExecutor(consumerCount, objectSize,
                ossDownload2OdpsExecutors, nameFormat);
        // Blocks until every executor has run. The per-object line counts returned here are summed
        // into the total.
        List<Long> allResult = multiThreadExecutor.execute();

        long total = allResult.stream().mapToLong(Long::longValue).sum();
        try {
            LOG.info("All data is download with {} total {}", new Gson().toJson(blockIds), total);

            // Commits all blocks in one call. A failure here becomes a WuliangException, so no
            // total is returned unless the commit succeeds.
            rUploadSession.commit(blockIds);
        } catch (Exception e) {
            LOG.info("Download error {}", e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "Error where download data :" + e.getLocalizedMessage());
        }
        return total;
    }

    public Long downLoad(TableTunnel.UploadSession rUploadSession, Long blockId, String object,
            String oBucketName,
            String outputTable, List<String> columns, int objectCount) throws WuliangException {

        // A null object name counts as zero lines and opens no writer.
        if (object == null) {
            return 0L;
        }

        LOG.info("At thread {} start download files {} blockId {}",
                Thread.currentThread().getName(), object, blockId);
        Long totalLines = 0L;
        Long totalSize = 0L;
        Double last = 0.0;
        RecordWriter rWriter = null;
        Record rRecord = null;
        int retryTime = 0;
        // Each attempt opens a fresh record writer on the same block id, resets the counters, and
        // rereads the object from the start. A successful pass leaves the loop through break. Any
        // exception while reading or writing rows is logged and leads to another attempt.
        while (retryTime < MAX_RETRY_TIME) {
            try {
                rWriter = rUploadSession.openRecordWriter(blockId);
                rRecord = rUploadSession.newRecord();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Open write error {}", e);
                // A failure to open the writer or create a record is not retried. It aborts at
                // once.
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "打开上传链接对象异常");
            }
            totalLines = 0L;
            totalSize = 0L;
            InputStream oInputStream = null;
            Long total = null;

            oInputStream = transportTool.getObject(oBucketName, object);

            total = transportTool.getObjectSize(oBucketName, object);

            BufferedReader oBufferedReader = new BufferedReader(
                    new InputStreamReader(oInputStream));
            try {
                // The first line is taken as the CSV header. Its field names are mapped to their
                // positions, so objects may list columns in a different order than the target
                // table.
                String header = oBufferedReader.readLine();
                LOG.info("Start download file {} to set {} header {} with columns {}", object,
                        outputTable, header, columns);
                String[] headers = header.split(",");
                Map<String, Integer> headerKeys = new HashMap<>();
                for (int i = 0; i < headers.length; i++) {
                    headerKeys.put(headers[i], i);
                }
                String line = null;
                while ((line = oBufferedReader.readLine()) != null) {
                    totalLines++;
                    // Progress is measured as characters read against the object size reported by
                    // storage. An update is sent only when progress has grown by at least 10
                    // points, and the step is divided by objectCount so all objects together add
                    // up to one task step. For example, with size 1000 and 4 objects, reaching 100
                    // characters reports (10 - 0) / 4 = 2.5.
                    if (total != null) {
                        totalSize += line.length();
                        Double totalPercent = 100.0 * totalSize / total;
                        if (totalPercent.compareTo(last + 10) >= 0) {
                            updateTaskStepPercent(
                                    (totalPercent - last) / objectCount);// 进度数计算方式
                            last = totalPercent;
                        }
                    }
                    // The -1 limit keeps trailing empty fields, so a line like "a,," still yields
                    // three values.
                    String[] values = line.split(",", -1);
                    rRecord = rUploadSession.newRecord();
                    // The loop index only selects the i-th target column. The value itself is
                    // taken from that column's header position. For example, with header "b,a",
                    // columns [a, b] and line "2,1", a is set to "1" and b to "2". Values beyond
                    // the column count are ignored, and a line with fewer values leaves the later
                    // columns unset.
                    for (int i = 0; i < values.length; i++) {
                        if (columns.size() > i) {
                            String keyName = columns.get(i);
                            if (headerKeys.containsKey(keyName)) {
                                rRecord.set(keyName, values[headerKeys.get(keyName)]);
                            } else {
                                // A target column missing from the header throws inside the try.
                                // It is caught below like any other error, so it costs a retry
                                // rather than failing at once.
                                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                                        "Unknown column name " + keyName);
                            }
                        }
                    }
                    rWriter.write(rRecord);
                    // commitSize only paces the progress log here. Records stay in the open block
                    // until the whole session is committed.
                    if (totalLines % transportRunTimeConfig.getCommitSize() == 0) {
                        LOG.info("Has download total line {}", totalLines);
                    }
                }
                LOG.info("total lines: {}, object: {} is over", totalLines, object);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("load data from oss to odps exception {}", e.getLocalizedMessage());
            } finally {
                try {
                    LOG.info("Object {} is down {} blockId {}", object, totalLines, blockId);
                    if (oBufferedReader != null) {
                        oBufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.warn("Close stream error {}", e);
                }
            }
            retryTime++;
            LOG.info("Start {}\' retry failed!", retryTime);
        }
        // Reached only when all attempts failed, because a successful pass breaks out before
        // retryTime is incremented.
        if (retryTime >= MAX_RETRY_TIME) {
            LOG.error("Download object error: {}", object);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "OSS文件下载上传失败");
        }
        try {
            // The writer must be closed for its block to be complete before the session commit in
            // downloadOssFiles. A close failure is therefore raised as an error, not only logged.
            if (rWriter != null) {
                rWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.warn("Close stream error {}", e);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Close record writer failed");
        }
        LOG.info("At thread {} download  file {} total {}", Thread.currentThread().getName(),
                object, totalLines);
        return totalLines;
    }

    @Override
    public boolean clean(SubTaskContext subTaskContext) {
        // The object key joins the step base path and the task name through
        // LocalEngine.STEP_FORMAT. The object is deleted from a fixed bucket named in the code
        // only if it exists, and the method reports true in every case.
        String taskName = subTaskContext.getTaskName();
        String oFileBasePath = ossFilePath(subTaskContext, true);
        String oFilePath = String.format(LocalEngine.STEP_FORMAT, oFileBasePath, taskName);
        LOG.info("try to clean oss dir {}", oFilePath);

        if (transportTool.objectExist("datatrust-smpc", oFilePath)) {
            LOG.info("oss file {} to be deleted", oFilePath);
            transportTool.deleteObject("datatrust-smpc", oFilePath);
        }

        return true;
    }

    /**
     * Builds CREATE EXTERNAL TABLE IF NOT EXISTS for two STRING columns, the row index and the
     * mapping name, stored as comma-delimited, quoted, gzip-compressed CSV. The LOCATION is the
     * configured bucket plus the task's OSS path, where the upload flag selects which path
     * ossFilePath returns.
     */
    private String createExternalTableSql(SubTaskContext subTaskContext, SetLocation setLocation,
            boolean upLoad) throws WuliangException {
        checkValid(setLocation);
        String inputTable = setLocation.getUri();
        String inputIndex = setLocation.getIndexName();
        String inputName = assembleMappingName(setLocation);
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE EXTERNAL TABLE IF NOT EXISTS ");
        sqlBuilder.append(inputTable);
        sqlBuilder.append("(");
        // 行索引字段
        sqlBuilder.append(inputIndex);
        sqlBuilder.append(" STRING");
        // 分割字段
        sqlBuilder.append(",");
        // 自建映射字段
        sqlBuilder.append(inputName);
        sqlBuilder.append(" STRING");
        sqlBuilder.append(") ");
        sqlBuilder.append("STORED BY \'com.aliyun.odps.CsvStorageHandler\' ");
        sqlBuilder.append("WITH SERDEPROPERTIES(");
        sqlBuilder.append("'odps.text.option.delimiter'=");
        sqlBuilder.append("\'");
        sqlBuilder.append(",");
        sqlBuilder.append("\',");
        sqlBuilder.append("'odps.text.option.use.quote'=\'true\', ");
        sqlBuilder.append("'odps.text.option.gzip.output.enabled'=\'true\') ");
        // Access key id and secret are embedded in the LOCATION URI, so the finished statement
        // holds credentials.
        sqlBuilder.append("LOCATION 'oss://");
        sqlBuilder.append(transportConfig.getAccessKeyId());
        sqlBuilder.append(":");
        sqlBuilder.append(transportConfig.getAccessKeySecret());
        sqlBuilder.append("@");
        sqlBuilder.append(transportConfig.getEndpoint());
        sqlBuilder.append("/");
        sqlBuilder.append(transportConfig.getBucket());
        sqlBuilder.append("/");
        sqlBuilder.append(ossFilePath(subTaskContext, upLoad));
        sqlBuilder.append("/';");
        return sqlBuilder.toString();
    }

    @Override
    public Long directUpload(SubTaskContext subTaskContext, SetLocation localLocation,
            SetLocation remoteLocation) throws WuliangException {
        // Creation must succeed before the insert runs. If either statement fails, the method
        // throws instead of returning a count.
        String createSql = createExternalTableSql(subTaskContext, remoteLocation, true);
        boolean createResult = engineTool.runSql(createSql);
        boolean insertResult = false;
        if (createResult) {
            // the create statement carries the OSS credentials, so only the table name is logged
            LOG.info("create external table success: {}", remoteLocation.getUri());
            String insertSql = insertOverwriteTableSql(remoteLocation, localLocation);
            insertResult = engineTool.runSql(insertSql);
            if (insertResult) {
                LOG.info("insert external table success: {}", insertSql);
            } else {
                LOG.error("insert external table error: {}", insertSql);
            }
        } else {
            LOG.error("create external table error: {}", remoteLocation.getUri());
        }
        if (createResult && insertResult) {
            // The row count comes from engineTool after the insert, not from this method's own
            // statements.
            return engineTool.getTableCount();
        } else {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR, "直接上传失败");
        }
    }

    /**
     * The first argument names the table written to and the second the table read from.
     * directUpload passes the external OSS table first, so rows flow from the ODPS table out to
     * OSS.
     */
    private String insertOverwriteTableSql(SetLocation inputSet, SetLocation outputSet)
            throws WuliangException {
        checkValid(inputSet);
        checkValid(outputSet);

        String inputTable = inputSet.getUri();
        String outputTable = outputSet.getUri();
        String outputIndex = outputSet.getIndexName();
        String outputName = assembleMappingName(outputSet);
        StringBuilder sqlBuilder = new StringBuilder();
        // INSERT OVERWRITE TABLE zz_127_0116_0113_001_00_to_oss_ss_9c37efd4
        // SELECT zz_127_0116_0113_001_0_oss_id,zz_127_0116_0113_001_0_oss_col1
        // FROM zz_127_0116_0113_001_0_oss_ss_9c103787-01;
        sqlBuilder.append("INSERT OVERWRITE TABLE ");
        sqlBuilder.append(inputTable);
        sqlBuilder.append(" SELECT ");
        // Only the source set's index column and mapping column are selected, matching the two
        // columns of the external table.
        sqlBuilder.append(outputIndex);
        sqlBuilder.append(",");
        sqlBuilder.append(outputName);
        sqlBuilder.append(" FROM ");
        sqlBuilder.append(outputTable);
        sqlBuilder.append(" ;");
        return sqlBuilder.toString();
    }
}
