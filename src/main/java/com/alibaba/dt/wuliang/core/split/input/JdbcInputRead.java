/*
 * Reads a JDBC table as input, cutting it into numbered splits by record count and opening a
 * record reader per split. A subclass supplies the index range through getIndex and the paged SQL
 * through generateQuerySql. createInputSplit counts the rows and sizes the splits, and
 * createRecordReader turns one split into a query whose result set feeds a JdbcRecordReader.
 * Online lookups by id go through the optional connection pool instead of the single JdbcTool.
 * Table name, columns and filter set by the constructor are shared state that all of these read.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.ds.JdbcConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.MySqlEngineConfig;
import com.alibaba.dt.wuliang.core.split.record.reader.JdbcRecordReader;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.JdbcPoolTool;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于JDBC 协议进行下载
 *
 */
public abstract class JdbcInputRead implements InputRead {
    /**
     * The default of one million rows caps the split count: a table never gets more than one split
     * per full million rows, plus one.
     */
    private static final Logger LOG = LoggerFactory.getLogger(JdbcInputRead.class);
    /**
     * 默认最小拆分大小
     */
    private Integer minSplitSize = 1000000;

    /**
     * jdbc访问工具
     */
    protected JdbcTool jdbcTool;

    /**
     * Stays null unless the two-argument constructor is called with usePool true, so
     * createOnlineRecordReader works only on such instances and close must check it.
     */
    protected JdbcPoolTool jdbcPoolTool;

    /**
     * 表的名称
     */
    protected String inputTable;

    /**
     * 查出的列
     */
    protected List<String> columns;

    /**
     * 过滤条件
     */
    private String filterCause;

    /**
     * 分区条件
     */
    private String partitionSpec;

    /**
     * 构造函数
     * @param connection
     * @throws WuliangException
     */
    public JdbcInputRead(Connection connection) throws WuliangException {
        // Only a JdbcConnection carries the URL, driver and credentials needed below; anything
        // else is rejected before any connection is made.
        if (!(connection instanceof JdbcConnection)) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("Error create Jdbc InputRead with connection ");
            errorMsg.append(connection);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, errorMsg.toString());
        }
        JdbcConnection jdbcConnection = (JdbcConnection) connection;
        LOG.info("开始构造数据库访问连接，jdbcUrl:{}", jdbcConnection);
        try {
            this.jdbcTool = new JdbcTool(jdbcConnection.getJdbcUrl(), jdbcConnection.getNameSpace(),
                    jdbcConnection.getDriverClassName(), jdbcConnection.getUsername(),
                    jdbcConnection.getPassword());
            this.inputTable = connection.getTable();
            this.filterCause = connection.getFilterCause();
            this.partitionSpec = connection.getPartitionSpec();
            //判断表格是否存在
            if (!jdbcTool.tableExist(inputTable)){
                throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "表不存在");
            }
            this.columns = new ArrayList<>();
            // Append columns go after the regular ones, so their order in the select list and the
            // type map follows this list.
            this.columns.addAll(connection.getColumns());
            if (connection.getAppendColumns() != null && !connection.getAppendColumns().isEmpty()) {
                this.columns.addAll(connection.getAppendColumns());
            }
        } catch (Exception e) {
            // Every failure in the block, including the missing-table check above, ends here and
            // reaches the caller as this single internal error.
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "创建下载数据链接异常");
        }

    }

    /**
     * 构造函数
     * @param connection
     * @throws WuliangException
     */
    public JdbcInputRead(Connection connection, boolean usePool) throws WuliangException {
        // The plain constructor runs first, so the table check and column list are in place before
        // the pool is built.
        this(connection);
        if (usePool) {
            JdbcConnection jdbcConnection = (JdbcConnection) connection;
            LOG.info("开始构造数据库连接池，jdbcUrl:{}", jdbcConnection);
            jdbcPoolTool =
                    new JdbcPoolTool(jdbcConnection);
        }
    }

    /**
     * 构造函数
     * @param engineConfig
     * @throws WuliangException
     */
    public JdbcInputRead(EngineConfig engineConfig) throws WuliangException {
        if (!(engineConfig instanceof MySqlEngineConfig)) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("Error create Mysql InputRead with connection ");
            errorMsg.append(engineConfig);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, errorMsg.toString());
        }
        MySqlEngineConfig mySqlConnection = (MySqlEngineConfig) engineConfig;
        LOG.info("开始清空数据库数据，jdbcUrl :{}", mySqlConnection);
        // Only jdbcTool is set on this path; inputTable, columns and the filter stay null, so
        // methods that read them need initReadTable or other setup first.
        this.jdbcTool = new JdbcTool(mySqlConnection.getJdbcUrl(), mySqlConnection.getDatabase(),
            mySqlConnection.getDriverName(), mySqlConnection.getUsername(),
            mySqlConnection.getPassword());
    }

    @Override
    public void initReadTable(String tableName, String partition) {
        // Only the table name is stored; the partition argument is not kept.
        this.inputTable = tableName;
    }

    @Override
    public Long getRecordCount() throws WuliangException {
        return jdbcTool.getRecordCount(inputTable, filterCause);
    }


    @Override
    public Long getRecordCount(String tableName, String partitionSpec) throws WuliangException {
        StringBuilder cause = new StringBuilder();
        // The parameter shadows the field, so the passed partition is used; for example partition
        // "ds='1'" and filter "a>1" give "ds='1' and a>1", while a null partition with an empty
        // filter gives an empty condition.
        if (partitionSpec != null) {
            cause.append(partitionSpec);
            if (!Strings.isNullOrEmpty(filterCause)) {
                cause.append(" and ");
                cause.append(filterCause);
            }
        } else {
            if (!Strings.isNullOrEmpty(filterCause)) {
                cause.append(filterCause);
            }
        }
        return jdbcTool.getRecordCount(tableName, cause.toString());
    }

    @Override
    public void setMinSplitSize(Integer splitSize) {
        this.minSplitSize = splitSize;
    }

    /**
     * 根据记录数创建分片
     * @param splitNumber
     * @return
     */
    @Override
    public InputSplit[] createInputSplit(Integer splitNumber) throws WuliangException {
        long recordCount = getRecordCount();
        //最小拆分逻辑
        Integer finalSplitNumber = Math.min(splitNumber, (int) (recordCount / minSplitSize + 1));
        LOG.info("Adjust split number from {} to {}", splitNumber, finalSplitNumber);
        InputSplit[] inputSplits = new InputSplit[finalSplitNumber];
        InputSplit indexSplit = getIndex();
        // Offsets start at the index's smallest value when the subclass reports one, so splits
        // cover index ranges rather than row positions from zero.
        Long start = (indexSplit == null ? 0L : +indexSplit.getMinIdxVal());
        // Integer division leaves a remainder; in the example each split gets 833,333 rows and the
        // remaining 1 goes to the last split, giving 833,334.
        Long count = recordCount / finalSplitNumber;
        for (int i = 0; i < finalSplitNumber; i++) {
            InputSplit inputSplit = new InputSplit();
            Long end = start + count;
            long newCount = count;
            if (i == finalSplitNumber - 1) {
                //如果是最后一个分片，读取全部剩余数据
                newCount = newCount + (recordCount % finalSplitNumber);
            }
            inputSplit.setOffset(start);
            inputSplit.setCount(newCount);
            inputSplit.setSplitId(i);
            inputSplit.setSplitCount(finalSplitNumber);
            inputSplit.setIdx((indexSplit == null ? null : indexSplit.getIdx()));
            inputSplits[i] = inputSplit;
            // The next split begins where this one's nominal count ends, so offsets run 0, 833,333
            // and 1,666,666 in the example with no gaps or overlap.
            start = end;
        }
        LOG.info("createInputSplit: totalCount={} splitNumber={} inputSplits={} idx {}", recordCount, finalSplitNumber,
                inputSplits, new Gson().toJson(indexSplit));
        return inputSplits;
    }

    /**
     * Returns the index column with its smallest value, or null when none applies, in which case
     * offsets start at zero and splits carry no idx.
     */
    abstract InputSplit getIndex();

    abstract String generateQuerySql(String tableName, List<String> columnNames, Long start, Long count,
                                     String idxKey, String idx);

    @Override
    public RecordReader createRecordReader(InputSplit inputSplit) throws WuliangException {
        //根据inputSplit生成查询sql
        String querySql = generateQuerySql(inputTable, columns, inputSplit.getOffset(),
                inputSplit.getCount(), inputSplit.getOrderKey(), inputSplit.getIdx());
        //获取数据类型
        Map<String, JDBCType> jdbcTypeMap = jdbcTool.describe(inputTable, columns);
        LOG.info("jdbcTypeMap {}", jdbcTypeMap);
        // The split count from the split is handed to the query runner alongside the SQL built
        // from this split's offset, count, order key and idx.
        ResultSet resultSet = jdbcTool.runQuerySql(querySql, inputSplit.getSplitCount());
        JdbcRecordReader jdbcRecordReader = new JdbcRecordReader(inputSplit, resultSet, jdbcTypeMap);
        // The reader is initialised before it is returned, so callers get it ready to read from
        // the open result set.
        jdbcRecordReader.init();
        return jdbcRecordReader;
    }

    @Override
    public RecordReader createOnlineRecordReader(List<String> ids, String userIdColumn) throws WuliangException {
        //在线查询时通过连接池直接查询
        String querySql = generateQueryByIdSql(ids, userIdColumn, inputTable, columns);
        // The id values are passed as an array in list order, matching the placeholders built by
        // generateQueryByIdSql one for one.
        return jdbcPoolTool.runQuerySql(querySql, ids.toArray(new String[0]));
    }

    @Override
    public void close() {
        try {
            // The single tool is closed first and the pool only if it was built; any exception is
            // logged and not rethrown, so close itself never fails.
            jdbcTool.close();
            if (jdbcPoolTool != null) {
                jdbcPoolTool.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error close conn ", e);
        }
    }

    /**
     * Columns are joined with commas, e.g. ["a","b"] on table t gives "select a,b from t"; a null
     * or empty list selects every column with *.
     */
    protected String generateQuerySql(String tableName, List<String> columnNames) {
        Preconditions.checkNotNull(tableName);
        StringBuilder querySql = new StringBuilder();
        querySql.append("select ");
        if (columnNames != null && !columnNames.isEmpty()) {
            String joinStr = ",";
            String args = columnNames.stream().collect(Collectors.joining(joinStr));
            querySql.append(args);
        } else {
            querySql.append(" * ");
        }
        querySql.append(" from ");
        querySql.append(tableName);
        return querySql.toString();
    }

    protected String generateQueryByIdSql(List<String> ids, String userIdColumn, String tableName,
                                          List<String> columnNames) {
        // An empty id list would produce "in ()", so it is refused here with an
        // IllegalArgumentException.
        Preconditions.checkArgument(!ids.isEmpty());

        StringBuilder querySql = new StringBuilder(generateQuerySql(tableName, columnNames));
        querySql.append(" where "+userIdColumn+ " in (");
        // the ids are bound as parameters, one placeholder each
        String args = String.join(",", Collections.nCopies(ids.size(), "?"));
        querySql.append(args);
        querySql.append(")");
        return querySql.toString();
    }

}
