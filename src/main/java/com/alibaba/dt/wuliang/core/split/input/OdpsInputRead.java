/*
 * Reads an ODPS table through a tunnel download session and cuts its rows into offset/count splits
 * for record readers. The Connection constructor resolves an optional project prefix on the table
 * name and checks that the table exists. It then builds a partition spec from the configured spec
 * plus any filter terms that name partition columns, opens the session and stores the record
 * count. The EngineConfig constructor only builds the client, so initReadTable must run before
 * splitting or reading. createInputSplit relies on recordCount and minSplitSize, and
 * createRecordReader hands the one shared downloadSession to each reader.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.OdpsEngineConfig;
import com.alibaba.dt.wuliang.core.split.record.reader.OdpsRecordReader;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.aliyun.odps.Column;
import com.aliyun.odps.Instance;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.Table;
import com.aliyun.odps.task.SQLTask;
import com.aliyun.odps.tunnel.TableTunnel;
import com.aliyun.odps.tunnel.TunnelException;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsInputRead implements InputRead {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsInputRead.class);
    /**
     * Word separating terms of a filter cause; addPartitionSpec needs whitespace on both sides and
     * matches it case-sensitively, so "ds=1 and hr=2" yields two terms.
     */
    private static final String FILTER_SPLITTER = "and";
    private static final String KEY_VALUE_SPLITTER = "=";
    private static final String PROJECT_SPLITTER = ".";
    /**
     * Regex form of PROJECT_SPLITTER, needed because String.split takes a pattern and a bare dot
     * would match every character.
     */
    private static final String PROJECT_SPLITTER_STR = "\\.";
    private static final String MISSING_PARTITION_SPEC = "MissingPartitionSpec";
    private static final String NO_PARTITION_SPEC = "NoSuchPartition";
    private static final String NO_PERMISSION = "NoPermission";

    private Odps odps;
    private OdpsTool odpsTool;
    private TableTunnel tableTunnel;
    /**
     * Session shared by every reader made in createRecordReader; it stays null when the Connection
     * constructor finds the requested partition missing, and tryToGetRecordCount then reports 0.
     */
    private TableTunnel.DownloadSession downloadSession;

    // 默认的odps项目
    private String defaultProjectName;

    /**
     * Smallest number of rows a split should hold; createInputSplit caps the split count at
     * recordCount / minSplitSize + 1, so with this default a table of 2,500,000 rows gets at most
     * 3 splits.
     */
    private Integer minSplitSize = 1000000;

    /**
     * Rows visible to the bound table or partition, set by the Connection constructor or by
     * initReadTable; after the EngineConfig constructor it stays 0 until initReadTable runs.
     */
    private Long recordCount = 0L;

    /**
     * Opens the download session eagerly; any failure other than WuliangException is rewrapped as
     * WuliangException, so callers see one exception type.
     */
    public OdpsInputRead(Connection connection) throws WuliangException {
        // 检测连接参数
        if (!(connection instanceof OdpsConnection)) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Error create Odps InputRead with connection " + connection);
        }
        OdpsConnection odpsConnection = (OdpsConnection) connection;
        LOG.info("Start init input read {}", odpsConnection);
        String accessId = odpsConnection.getAccessId();
        String accessKey = odpsConnection.getAccessKey();
        String endpoint = odpsConnection.getEndPoint();
        String projectName = odpsConnection.getProject();
        // 初始化 odps 信息
        odpsTool = new OdpsTool(accessId, accessKey, endpoint, projectName);
        odps = odpsTool.getOdps();
        defaultProjectName = projectName;
        tableTunnel = new TableTunnel(odps);
        try {
            // 1. 读表初始化，获取数据
            String tableName = connection.getTable();
            String tableProject = projectName;
            String defaultTableName = tableName;
            // A name like "sales.orders" reads table orders in project sales instead of the
            // connection's project.
            if (tableName.contains(PROJECT_SPLITTER)) {
                String[] infos = tableName.split(PROJECT_SPLITTER_STR);
                tableProject = infos[0].trim();
                defaultTableName = infos[1].trim();
            }
            // Existence is checked first so a wrong name fails with REQUEST_PARAM_ERROR_FOR, which
            // the catch below rethrows unchanged.
            if (!odps.tables().exists(tableProject, defaultTableName)) {
                throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "表不存在");
            }
            // Without a partition spec the whole table is read and the filter cause is not
            // consulted.
            if (Strings.isNullOrEmpty(connection.getPartitionSpec())) {
                downloadSession = tableTunnel.createDownloadSession(tableProject, defaultTableName);
            } else {
                // Partition column names let addPartitionSpec keep only the filter terms that
                // address partitions.
                List<Column> columns = odps.tables().get(tableProject, defaultTableName).getSchema().getPartitionColumns();
                PartitionSpec partitionSpec = new PartitionSpec();
                if (connection.getPartitionSpec() != null && !connection.getPartitionSpec().isEmpty()) {
                    partitionSpec = new PartitionSpec(connection.getPartitionSpec());
                }
                // Filter terms on partition columns are merged into the spec and overwrite keys it
                // already has; spec "ds=1" with filter "hr=01 and ds=2" becomes ds=2,hr=01.
                if (!Strings.isNullOrEmpty(connection.getFilterCause())) {
                    PartitionSpec filterSpec = addPartitionSpec(connection.getFilterCause(), columns);
                    if (filterSpec != null) {
                        for (String key : filterSpec.keys()) {
                            partitionSpec.set(key, filterSpec.get(key));
                        }
                    }
                }
                Table table = odps.tables().get(tableProject, defaultTableName);
                boolean existFlag = true;
                // A missing partition is only logged, not thrown; downloadSession stays null and
                // the record count later comes back as 0.
                if (!table.hasPartition(partitionSpec)) {
                    existFlag = false;
                    LOG.error("Spec partition not exists,task end.", ErrorCode.SS_RUN_JOB_ERROR_FOR);
                }
                if (existFlag) {
                    downloadSession = tableTunnel.createDownloadSession(tableProject, defaultTableName, partitionSpec);
                }
            }
            // Asks the session just opened for the count, falling back to a count(*) query after
            // three failed attempts.
            recordCount = tryToGetRecordCount(tableProject, defaultTableName, connection.getPartitionSpec());
            if (recordCount != null && recordCount <= 0) {
                LOG.warn("Input project {} table {}  par {} record count is 0", tableProject, defaultTableName, connection.getPartitionSpec());
            }
        } catch (TunnelException te) {
            LOG.error("Error create tunnel ", te);
            throw new WuliangException(
                    ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "LSCC本地加载输入数据时获得异常：" + "code[" + te.getErrorCode() + "]"
            );
        } catch (OdpsException oe) {
            LOG.error("Odps exception {}", oe);
            throw new WuliangException(
                    ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "LSCC本地加载输入数据时获得ODPS异常" + oe.getMessage()
            );
        } catch (WuliangException we) {
            throw we;
        } catch (Exception e) {
            LOG.error("Error create connection ", e);
            throw new WuliangException(
                    ErrorCode.INTERNAL_ERROR_FOR,
                    "创建下载数据链接异常"
            );
        }
    }

    /**
     * Builds only the client and tunnel; no table is bound, so initReadTable must be called before
     * the record count, splits or readers mean anything.
     */
    public OdpsInputRead(EngineConfig engineConfig) throws WuliangException {
        if (!(engineConfig instanceof OdpsEngineConfig)) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Error create Odps InputRead with connection " + engineConfig);
        }
        OdpsEngineConfig odpsEngineConfig = (OdpsEngineConfig) engineConfig;
        LOG.info("Start init input read {}", odpsEngineConfig);
        String accessId = odpsEngineConfig.getAccessId();
        String accessKey = odpsEngineConfig.getAccessKey();
        String endpoint = odpsEngineConfig.getEndpoint();
        String projectName = odpsEngineConfig.getProject();
        // 初始化 odps 信息
        odpsTool = new OdpsTool(accessId, accessKey, endpoint, projectName);
        odps = odpsTool.getOdps();
        defaultProjectName = projectName;
        tableTunnel = new TableTunnel(odps);
    }

    @Override
    public void initReadTable(String tableName, String partition) throws WuliangException {
        try {
            String tableProject = defaultProjectName;
            String defaultTableName = tableName;
            if (tableName.contains(PROJECT_SPLITTER)) {
                String[] infos = tableName.split(PROJECT_SPLITTER_STR);
                tableProject = infos[0].trim();
                defaultTableName = infos[1].trim();
            }
            if (!odpsTool.tableExist(tableProject, defaultTableName)) {
                throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "表不存在");
            }
            recordCount = odpsTool.getTableCount(tableProject, defaultTableName, partition);
            if (StringUtils.isNotEmpty(partition)) {
                PartitionSpec partitionSpec = new PartitionSpec(partition);
                downloadSession = tableTunnel.createDownloadSession(tableProject, defaultTableName, partitionSpec);
            } else {
                downloadSession = tableTunnel.createDownloadSession(tableProject, defaultTableName);
            }
        } catch (Exception e) {
            LOG.error("init input table error {}", e);
            throw new WuliangException(
                    ErrorCode.INTERNAL_ERROR_FOR,
                    "创建下载数据链接异常"
            );
        }
    }

    /**
     * Turns a filter like "ds = 1 and region = cn" into the spec "ds=1,region=cn", keeping only
     * terms whose key is a partition column. Other terms are dropped with a warning, and null is
     * returned when none remain. A term without '=' throws ArrayIndexOutOfBoundsException, and a
     * value holding a second '=' is cut there.
     */
    private PartitionSpec addPartitionSpec(String filterCause, List<Column> partitionColumns) {
        List<String> filterCauses = Arrays.asList(filterCause.split("\\s+" + FILTER_SPLITTER + "\\s+"));
        List<String> partitionNames = partitionColumns.stream().map(Column::getName).collect(Collectors.toList());
        if (filterCauses == null || filterCauses.isEmpty()) {
            return null;
        }
        boolean allInPartition = true;
        boolean isFirst = true;
        StringBuilder specStr = new StringBuilder();
        for (String kvStr : filterCauses) {
            String[] kvs = kvStr.split(KEY_VALUE_SPLITTER);
            String key = kvs[0].trim();
            String value = kvs[1].trim();
            if (partitionNames.contains(key)) {
                if (!isFirst) {
                    specStr.append(",");
                }
                specStr.append(key);
                specStr.append("=");
                specStr.append(value);
                isFirst = false;
            } else {
                allInPartition = false;
            }
        }
        if (!allInPartition) {
            LOG.warn("Filter cause {} is not in partition columns {}!", filterCause, partitionNames);
        }
        String spec = specStr.toString();
        if (!Strings.isNullOrEmpty(spec)) {
            LOG.info("Create table tunnel spec {}", spec);
            return new PartitionSpec(spec);
        }
        LOG.error("Error create spec str {} with filter {} and partition names {}", spec, filterCause, partitionColumns);
        return null;
    }

    @Override
    public Long getRecordCount() {
        return recordCount;
    }

    /**
     * 使用指定参数建立下载session并获取记录数
     */
    @Override
    public Long getRecordCount(String tableName, String partitionSpec) throws WuliangException {
        try {
            TableTunnel.DownloadSession uDownloadSession;
            if (partitionSpec == null) {
                LOG.info("odps.getDefaultProject() {} ,tableNAme {}", odps.getDefaultProject(), tableName);
                uDownloadSession = tableTunnel.createDownloadSession(odps.getDefaultProject(), tableName);
                LOG.info("uDownloadSession {}", uDownloadSession);
                return uDownloadSession.getRecordCount();
            } else {
                PartitionSpec spec = new PartitionSpec(partitionSpec);
                uDownloadSession = tableTunnel.createDownloadSession(odps.getDefaultProject(), tableName, spec);
                return uDownloadSession.getRecordCount();
            }
        } catch (TunnelException e) {
            e.printStackTrace();
            LOG.error("error ", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "获取分区数量异常");
        }
    }

    @Override
    public void setMinSplitSize(Integer splitSize) {
        minSplitSize = splitSize;
    }

    /**
     * Asks the download session up to three times and returns 0 when the table is gone or no
     * session exists. Only after three exceptions does it run a count(*) query. A failure of that
     * query surfaces as IllegalStateException, which the Connection constructor rewraps.
     */
    private Long tryToGetRecordCount(String projectName, String tableName, String partitionSpec) {
        int tryCount = 3;
        // 先尝试查表获取
        while (tryCount > 0) {
            try {
                if (!odps.tables().exists(projectName, tableName)) {
                    return 0L;
                }
                if (downloadSession == null) {
                    LOG.warn("Down load session count is null");
                    return 0L;
                }
                return downloadSession.getRecordCount();
            } catch (Exception e) {
                LOG.error("Get table {} error {}", tableName, e);
                tryCount--;
            }
        }
        // 执行sql
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) as cnt from ");
        sql.append(projectName);
        sql.append(".");
        sql.append(tableName);
        // A null spec leaves the count unfiltered, and covertToWhere also returns an empty string
        // for an empty spec.
        if (partitionSpec != null) {
            sql.append(" ");
            sql.append(covertToWhere(partitionSpec));
        }
        sql.append(";");
        try {
            Instance instance = SQLTask.run(odps, sql.toString());
            // The log view link is requested for 24 * 7 = 168 hours.
            LOG.info("Current instance log view: {}", odps.logview().generateLogView(instance, 24 * 7));
            instance.waitForSuccess();
            List<Instance.InstanceResultModel.TaskResult> taskRequests = instance.getRawTaskResults();
            String cnt = taskRequests.get(0).getResult().getString();
            // The raw result is text with the "cnt" column header on the first line, so the count
            // is read from the second.
            String[] values = cnt.split("\\n");
            return Long.valueOf(values[1]);
        } catch (Exception e) {
            LOG.error("Run sql:======\n{}\n======= error!", sql.toString(), e);
            throw new IllegalStateException("获取表记录数失败", e);
        }
    }

    /**
     * 将分区描述转换为 sql 中的 where 条件
     */
    private String covertToWhere(String partitionSpec) {
        // Spec "ds=1,hr=02" becomes " where `ds`='1' and `hr`='02'"; backticks in keys are doubled
        // and values go through escapeSqlString.
        if (Strings.isNullOrEmpty(partitionSpec)) {
            return "";
        }
        PartitionSpec spec = new PartitionSpec(partitionSpec);
        StringBuilder sb = new StringBuilder();
        for (String key : spec.keys()) {
            sb.append(sb.length() == 0 ? " where " : " and ");
            sb.append('`').append(key.replace("`", "``")).append('`');
            sb.append("='").append(escapeSqlString(spec.get(key))).append("'");
        }
        return sb.toString();
    }

    /**
     * Backslashes are escaped before quotes so the backslash added for a quote is not doubled
     * again; a'b becomes a\'b, and null becomes an empty string.
     */
    private static String escapeSqlString(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }


    @Override
    public InputSplit[] createInputSplit(Integer splitNumber) {
        // Split count is the smaller of the request and recordCount / minSplitSize + 1, so even an
        // empty table gets one split. With 2,500,001 rows, a request of 10 and the default size,
        // this gives 3 splits with step 833,333 at offsets 0, 833,333 and 1,666,666.
        Integer finalSplitNumber = Math.min(splitNumber, (int) (recordCount / minSplitSize + 1));
        LOG.info("Adjust split number from {} to {}", splitNumber, finalSplitNumber);
        InputSplit[] inputSplits = new InputSplit[finalSplitNumber];
        Long step = recordCount / finalSplitNumber;
        Long start = 0L;
        for (int i = 0; i < finalSplitNumber; i++) {
            InputSplit inputSplit = new InputSplit();
            Long end = start + step;
            inputSplit.setOffset(start);
            long count = step;
            if (i == finalSplitNumber - 1) {
                // The last split takes the rows lost to integer division, so the counts sum to
                // recordCount; above it gets 833,333 + (2,500,001 − 2,499,999) = 833,335.
                count = count + (recordCount - (finalSplitNumber * step));
            }
            inputSplit.setCount(count);
            inputSplit.setSplitId(i);
            inputSplit.setSplitCount(finalSplitNumber);
            inputSplits[i] = inputSplit;
            start = end;
        }
        return inputSplits;
    }

    @Override
    public RecordReader createRecordReader(InputSplit inputSplit) throws WuliangException {
        // Every reader shares the one downloadSession and differs only by its split's offset and
        // count; init runs here so callers get a ready reader.
        OdpsRecordReader odpsRecordReader = new OdpsRecordReader(inputSplit, downloadSession);
        odpsRecordReader.init();
        return odpsRecordReader;
    }

    @Override
    public RecordReader createOnlineRecordReader(List<String> ids, String userIdColumn) throws WuliangException {
        // Lookups by id are not offered for this source, so this always throws.
        throw new WuliangException(new UnsupportedOperationException("不支持的在线数据源类型"));
    }

    @Override
    public void close() {

    }
}
