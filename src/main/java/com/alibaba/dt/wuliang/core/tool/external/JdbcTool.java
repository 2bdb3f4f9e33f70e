/*
 * Wraps one JDBC Connection, either opened from a URL, driver class and credentials or handed in,
 * and runs DDL, scalar queries, streaming queries and bulk loads over it. Every method shares that
 * connection. Statements and result sets are opened per call and closed in finally blocks, except
 * in runQuerySql, which hands an open ResultSet to the caller. createTable first drops the table
 * and then creates it with every column as varchar(256). Loading either hands each file to a
 * LoadFormat or, in loadFileToTable, reads comma-separated lines through an FsTool and inserts
 * them in committed batches of 10000 rows; close() releases the connection at the end.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.util.JdbcUtil;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcTool {
    private static final Logger LOG = LoggerFactory.getLogger(JdbcTool.class);

    /**
     * Shared by every method; it stays null only if DriverManager returns null in the first
     * constructor or null is passed to the second.
     */
    private Connection conn = null;

    /**
     * Width of every varchar column that generateCreateSql emits.
     */
    private static final Integer DEFAULT_ARG_LENGTH = 256;

    /**
     * Rows per round trip that the driver is asked to fetch in runQuerySql.
     */
    private static final Integer DEFAULT_FETCH_SIZE = 1000;

    /**
     * Table comment used by the two-argument generateCreateSql.
     */
    private static final String DEFAULT_COMMENT = "安全多方计算-结果表";

    public JdbcTool(final String jdbcUrl, final String database, final String driverName, final String username,
        final String password) {
        // The merged URL is what is actually connected to; it is logged next to the inputs so a
        // bad combination can be traced.
        final String mergeUrl = JdbcUtil.mergeUrl(jdbcUrl, database);
        LOG.info("create jdbc connection, jdbcUrl:{} database:{} mergeUrl:{}", jdbcUrl, database, mergeUrl);
        try {
            // Loading the driver class lets DriverManager find a driver for the URL.
            Class.forName(driverName);
            conn = DriverManager.getConnection(mergeUrl, username, password);
            if (conn == null) {
                LOG.error("create jdbc connection error, jdbcUrl:{} database:{} mergeUrl:{}", jdbcUrl, database,
                    mergeUrl);
            } else {
                LOG.info("create jdbc connection success, jdbcUrl:{} database:{} mergeUrl:{}", jdbcUrl, database,
                    mergeUrl);
            }
        } catch (final ClassNotFoundException e) {
            LOG.error("error ", e);
            LOG.error("create jdbc connection error", e);
            // Failing with an unchecked exception means no instance exists with an unusable
            // connection after a driver or connect error.
            throw new IllegalStateException("create jdbc connection error", e);
        } catch (final SQLException e) {
            LOG.error("error ", e);
            LOG.error("create jdbc connection error", e);
            throw new IllegalStateException("create jdbc connection error", e);
        }
    }

    /**
     * Adopts an existing connection; close() will close it.
     */
    public JdbcTool(final Connection conn) {
        this.conn = conn;
    }

    /**
     * Returns true for every name, so callers that branch on it always take the table-exists path.
     */
    public boolean tableExist(final String tableName) {
        // TODO use is not exist statement
        return true;
    }

    /**
     * Since tableExist is always true, this always drops the table, builds the CREATE from the
     * attribute names and runs it, returning true or throwing.
     */
    public boolean createTable(final SetLocation setLocation) throws WuliangException {
        if (setLocation == null || setLocation.getUri() == null) {
            LOG.error("create table: setLocation is null", setLocation);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "setLocation is null");
        }
        final String tableName = setLocation.getUri();
        if (tableExist(tableName)) {
            // if table exist then drop it
            dropTables(Arrays.asList(tableName));
        }

        final List<AttrInfo> attrInfos = setLocation.getAttrInfos();

        // Column order follows attrInfos.
        final List<String> columns = attrInfos.stream().map(AttrInfo::getAttrName).collect(Collectors.toList());
        final String createSql = generateCreateSql(tableName, columns);
        runSql(createSql);
        return true;
    }

    /**
     * Runs "drop table <name>" for each name in order. The first failure, such as a missing table,
     * is logged and skips the remaining names, yet the method still returns true, so createTable
     * goes on to the CREATE.
     */
    public boolean dropTables(final List<String> tables) throws WuliangException {
        if (tables == null || tables.isEmpty()) {
            LOG.error("drop tables: tables is null", tables);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "tables is null");
        }
        try {
            for (final String tableName : tables) {
                final String sql = "drop table " + tableName;
                runSql(sql);
            }
            return true;
        } catch (final Exception ex) {
            LOG.error("drop table error", ex);
            return true;
        }
    }

    /**
     * The "1=1" lets the filter be appended with " and " in every case: table t with filter "a>1"
     * gives "select count(*) from t where 1=1  and a>1". filterStr is raw SQL text.
     */
    public Long getRecordCount(final String tableName, final String filterStr) throws WuliangException {
        final StringBuilder countSql = new StringBuilder();
        countSql.append("select count(*) from ");
        countSql.append(tableName);
        countSql.append(" where 1=1 ");
        if (!Strings.isNullOrEmpty(filterStr)) {
            countSql.append(" and ");
            countSql.append(filterStr);
        }
        Statement sta = null;
        ResultSet rs = null;
        try {
            sta = conn.createStatement();
            LOG.info("Query total count sql {}", countSql.toString());
            rs = sta.executeQuery(countSql.toString());
            // count(*) always yields exactly one row, so the result of next() is not checked.
            rs.next();
            return rs.getLong(1);
        } catch (final SQLException e) {
            LOG.error("Query error ", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "获取数据总量异常");
        } finally {
            closeResultSet(rs);
            closeStatement(sta);
        }
    }

    /**
     * Returns the first column of the first row, or null when there are no rows. A SQL NULL in
     * that column comes back as 0, because of how getLong works.
     */
    public Long getLongValue(final String sql) throws WuliangException {
        Statement sta = null;
        ResultSet rs = null;
        try {
            sta = conn.createStatement();
            rs = sta.executeQuery(sql);
            if (!rs.next()) {
                return null;
            }
            return rs.getLong(1);
        } catch (final SQLException e) {
            LOG.error("Query error ", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "获取数值出错");
        } finally {
            closeResultSet(rs);
            closeStatement(sta);
        }
    }

    /**
     * Returns the first column of the first row as text, or null when there are no rows or the
     * value is SQL NULL.
     */
    public String getString(final String sql) throws WuliangException {
        Statement sta = null;
        ResultSet rs = null;
        try {
            sta = conn.createStatement();
            LOG.info("Query BTree column sql {}", sql);
            rs = sta.executeQuery(sql);
            if (!rs.next()) {
                return null;
            }
            return rs.getString(1);
        } catch (final SQLException e) {
            LOG.error("Query error ", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "获取表索引字段异常");
        } finally {
            closeResultSet(rs);
            closeStatement(sta);
        }
    }

    /**
     * The boolean comes from Statement.execute: true when the statement produced a result set,
     * which is then not read, and false for an update count. Any exception, not only SQLException,
     * becomes a WuliangException.
     */
    public boolean runSql(final String sql) throws WuliangException {
        if (null == sql) {
            LOG.info("sql is null, but connection READY!");
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "执行SQL异常：Sql为空");
        }
        Statement sta = null;
        try {
            LOG.info("run sql:{}", sql);
            sta = conn.createStatement();
            final boolean result = sta.execute(sql);
            LOG.info("run sql:{} result:{}", sql, result);
            return result;
        } catch (final Exception e) {
            e.printStackTrace();
            LOG.error("run sql error", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "执行SQL异常");
        } finally {
            closeStatement(sta);
        }
    }

    /**
     * Goes to the overload below, then commits. The caller owns the returned ResultSet and must
     * read and close it.
     */
    public ResultSet runQuerySql(final String querySql, final String... params) throws WuliangException {

        try {
            final ResultSet resultSet = runQuerySql(querySql, null, params);
            conn.commit();
            return resultSet;
        } catch (final SQLException e) {
            LOG.error("query sql commit error", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "查询请求提交失败");
        }
    }

    /**
     * Turning autocommit off together with a forward-only, read-only statement and a fetch size
     * lets drivers such as PostgreSQL's stream rows in chunks instead of loading the whole result.
     * Autocommit stays off for later calls on this connection.
     */
    public ResultSet runQuerySql(final String querySql, final Integer count, final String... params) throws WuliangException {
        if (null == querySql) {
            LOG.info("sql is null, but connection READY!");
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "执行SQL异常：Sql为空");
        }
        PreparedStatement sta = null;
        try {
            LOG.info("run query sql:{}", querySql);
            conn.setAutoCommit(false);
            sta = conn.prepareStatement(querySql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            sta.setFetchSize(DEFAULT_FETCH_SIZE);
            // PostgreSQL types a value bound as OTHER by its column, as it does a quoted literal; a
            // varchar there would not compare with a numeric column.
            final int paramType = params.length > 0 && conn.getMetaData().getURL().startsWith("jdbc:postgresql:")
                ? Types.OTHER : Types.VARCHAR;
            // Parameters are bound 1-based, in the order given.
            for (int i = 0; i < params.length; i++) {
                sta.setObject(i + 1, params[i], paramType);
            }
            // The statement is not closed here, because the returned ResultSet depends on it.
            return sta.executeQuery();
        } catch (final SQLException e) {
            e.printStackTrace();
            LOG.error("run query sql error", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "构造查询请求失败");
        }
    }

    /**
     * Emits MySQL-style DDL with backtick quoting, and the names and comment are inserted
     * unescaped. ("t", ["a","b"]) gives "CREATE TABLE `t` (`a` varchar(256) ,\n`b` varchar(256) )
     * DEFAULT CHARACTER SET=utf8 COMMENT='<comment>';".
     */
    public String generateCreateSql(final String tableName, final List<String> columnNames, final String comment)
        throws WuliangException {
        Preconditions.checkNotNull(tableName);
        Preconditions.checkNotNull(columnNames);
        if (columnNames == null) {
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "列信息异常");
        }
        final StringBuilder createSql = new StringBuilder();
        createSql.append("CREATE TABLE `");
        createSql.append(tableName);
        createSql.append("` (");
        // isFirst puts the ",\n" separator before every column except the first. An empty list
        // yields "CREATE TABLE `t` () ...".
        boolean isFirst = true;

        for (final String columnName : columnNames) {
            if (isFirst) {
                isFirst = false;
            } else {
                createSql.append(",\n");
            }
            createSql.append("`");
            createSql.append(columnName);
            createSql.append("` varchar(");
            createSql.append(DEFAULT_ARG_LENGTH);
            createSql.append(") ");
        }

        createSql.append(") DEFAULT CHARACTER SET=utf8 COMMENT='");
        createSql.append(comment);
        createSql.append("';");
        return createSql.toString();
    }

    public String generateCreateSql(final String tableName, final List<String> columnNames) throws WuliangException {
        return generateCreateSql(tableName, columnNames, DEFAULT_COMMENT);
    }

    /**
     * Prepares the SQL with no parameters, adds it once to a batch, executes it and commits, so
     * the statement runs exactly once in its own transaction. Autocommit is left off.
     */
    public void batchAdd(final String sql) throws WuliangException {
        if (null == sql) {
            LOG.info("sql is null, but connection READY!");
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "执行SQL异常：Sql为空");
        }
        PreparedStatement pst = null;
        try {
            conn.setAutoCommit(false);
            pst = conn.prepareStatement(sql);
            pst.addBatch();
            pst.executeBatch();
            conn.commit();
        } catch (final SQLException e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "执行SQL异常");
        } finally {
            closeStatement(pst);
        }
    }

    /**
     * A null column filter keeps every column.
     */
    public Map<String, JDBCType> describe(final String table) throws WuliangException {
        return describe(table, null);
    }

    /**
     * Runs "select * from <table>  limit 1" only to read the result metadata; the row itself is
     * never read. With a null or empty columns list every column is kept, otherwise only the names
     * equal to a list entry.
     */
    public Map<String, JDBCType> describe(final String table, final List<String> columns) throws WuliangException {
        final StringBuilder createSql = new StringBuilder();
        createSql.append("select * from ");
        createSql.append(table);
        createSql.append("  limit 1");

        Statement sta = null;
        ResultSet rs = null;
        try {
            sta = conn.createStatement();
            rs = sta.executeQuery(createSql.toString());
            // LinkedHashMap keeps the table's column order.
            final Map<String, JDBCType> typeMap = new LinkedHashMap<>();
            final ResultSetMetaData resultSetMetaData = rs.getMetaData();
            final int count = resultSetMetaData.getColumnCount();
            for (int i = 1; i <= count; i++) {
                final String name = resultSetMetaData.getColumnName(i);
                if (columns == null || columns.isEmpty() || columns.contains(name)) {
                    // JDBCType.valueOf throws IllegalArgumentException for a vendor type code it
                    // does not know, and the broad catch below turns that into a WuliangException.
                    final JDBCType jdbcType = JDBCType.valueOf(resultSetMetaData.getColumnType(i));
                    typeMap.put(name, jdbcType);
                }
            }
            return typeMap;
        } catch (final Exception e) {
            LOG.error("create query error ", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "获取数据库信息异常");
        } finally {
            closeResultSet(rs);
            closeStatement(sta);
        }
    }

    /**
     * An empty or null file list returns true without touching the database. Each file is then
     * handed to loadFormat in order; the boolean from each load is not checked, and the method
     * returns true unless an exception is thrown.
     */
    public boolean fileLoad(final FsTool fsTool, final LoadFormat loadFormat, final List<String> file2FinalOutList,
        final String outputTable) throws WuliangException {
        LOG.info("Load files {} to table {} ", file2FinalOutList, outputTable);

        if (CollectionUtils.isEmpty(file2FinalOutList)) {
            LOG.warn("file2FinalOutList is empty ");
            return true;
        }
        if (!tableExist(outputTable)) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "输出表不存在");
        }

        for (final String file2FinalOut : file2FinalOutList) {
            loadFormat.load(conn, outputTable, file2FinalOut);
        }

        return true;
    }

    /**
     * Turns the configured null sentinel into the text "null", which is bound as a string and not
     * as SQL NULL. loadFileToTable uses it only for columns that are not keys of mappingKey.
     */
    private String parseValue(final String value) {
        if (Constants.DEFAULT_NULL_VALUE.equals(value)) {
            return "null";
        }
        return value;
    }

    /**
     * Throws if files is null. Files are loaded in order, and the first load that returns false
     * ends the method with false; files loaded before it stay in the table.
     */
    public boolean tableLoad(final LoadFormat loadFormat, final List<String> files, final String table,
        final List<String> columns, final Map<String, String> mappingKey)
        throws WuliangException {
        LOG.info("Load table {} to file {} columns {} mappingKey {}", files, table, columns, mappingKey);
        if (files == null || !tableExist(table)) {
            // TODO refactor table not exist
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "输出文件不存在");
        }
        final List<String> loadColumn = new ArrayList<>();
        for (final String key : mappingKey.keySet()) {
            if (columns.contains(key)) {
                loadColumn.add(mappingKey.get(key));
            }
        }

        for (final String file : files) {
            LOG.info("load data to table {} from file {}", table, file);
            final boolean load = loadFormat.load(conn, table, file);
            if (!load) {
                LOG.error("Error load for table {} file {}", table, file);
                return false;
            }
        }
        return true;
    }

    /**
     * mappingKey maps a target column to a header name in the file. For each file, the header line
     * gives each mapped header's position and the position of "mapping_id", which is 0 if that
     * header is absent. Every later line is split on commas and bound, column by column, into an
     * INSERT with one placeholder per column.
     */
    public boolean loadFileToTable(final FsTool fsTool, final List<String> files, final String table,
        final List<String> columns, final Map<String, String> mappingKey) throws WuliangException {
        LOG.info("Load file {} to table {} columns {} mappingKey {}", files, table, columns, mappingKey);
        if (files == null || !tableExist(table)) {
            // TODO refactor table not exist
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "输出表不存在");
        }
        // These counters live outside the file loop. total counts rows across all files, step
        // counts rows waiting in the current batch, and flushCount counts full batches across
        // files and appears only in logs.
        Long total = 0L;
        Integer step = 0;
        int flushCount = 0;
        for (final String file : files) {
            LOG.info("Start load file {} to table {}", file, table);
            FsIterator fileScanner = null;
            try {
                fileScanner = fsTool.createFileStream(file);
            } catch (WuliangException e) {
                e.printStackTrace();
                LOG.error("failed to open file scanner", e);
                throw e;
            }
            // A file needs a header line. An empty file ends the method with false, while rows
            // from earlier files are already committed.
            final String headerLine = fileScanner.nextLine();
            if (headerLine == null) {
                LOG.error("Error while load null file {}", file);
                return false;
            }
            final String splitter = ",";
            // The -1 limit keeps trailing empty fields, so "a,b," splits into three fields and
            // positions line up with the header.
            final String[] headers = headerLine.split(splitter, -1);
            // If the header has no "mapping_id", column 0 is used as the fallback field.
            Integer mappingId = 0;
            final Map<String, Integer> keys = new HashMap<>();
            for (int column = 0; column < headers.length; column++) {
                final String headerKey = headers[column];
                // Only headers named as values in mappingKey get a position. If a header repeats,
                // the last position wins.
                if (mappingKey.containsValue(headerKey)) {
                    keys.put(headerKey, column);
                } else {
                    LOG.info("Header {} do not contain key {} for mapping {}", headerLine, headerKey, mappingKey);
                }
                if ("mapping_id".equals(headers[column])) {
                    mappingId = column;
                }
            }
            final String joinStr = ",";
            final String columnStr = columns.stream().collect(Collectors.joining(joinStr));
            final String placeholderStr = columns.stream().map(c -> "?").collect(Collectors.joining(joinStr));
            // The table and column names are concatenated into the SQL, and every value is bound
            // as a string.
            final String insertSql = "INSERT INTO " + table + " (" + columnStr + ") VALUES (" + placeholderStr + ")";
            final int insertPerCount = 10000;
            PreparedStatement pst = null;
            try {
                conn.setAutoCommit(false);
                pst = conn.prepareStatement(insertSql);
                while (fileScanner.hasNext()) {
                    final String next = fileScanner.nextLine();
                    final String[] lines = next.split(splitter, -1);
                    final List<String> values = new ArrayList<>();
                    // For columns [id,name,age], mappingKey {name→n}, header "mapping_id,n" and
                    // line "7,bob": id is not a key, so it gets parseValue("7") = "7"; name maps
                    // to n at position 1, giving "bob"; age is also not a key, giving "7". A key
                    // whose header is missing gets the raw mapping_id field.
                    for (final String columnName : columns) {
                        if (!mappingKey.containsKey(columnName)) {
                            values.add(parseValue(lines[mappingId]));
                            continue;
                        }
                        final String mappingName = mappingKey.get(columnName);
                        if (keys.containsKey(mappingName)) {
                            values.add(lines[keys.get(mappingName)]);
                            continue;
                        }
                        values.add(lines[mappingId]);
                    }
                    for (int i = 0; i < values.size(); i++) {
                        pst.setString(i + 1, values.get(i));
                    }
                    pst.addBatch();

                    total++;
                    step++;
                    // Every 10000 rows the batch is executed and committed, so 25000 rows flush at
                    // 10000 and 20000, and the remaining 5000 are flushed after the loop. A later
                    // failure leaves the earlier batches committed.
                    if (step >= insertPerCount) {
                        LOG.info("Batch insert sql:{} file:{} total {} at {}", insertSql, file, total,
                            flushCount);
                        executeInsertBatch(pst);
                        step = 0;
                        flushCount++;
                    }
                }
                // Flushes the remainder of this file and resets step, so the next file starts a
                // fresh batch.
                if (step > 0) {
                    LOG.info("Final batch insert sql:{} file:{} total {} at {}", insertSql, file, total,
                        flushCount);
                    executeInsertBatch(pst);
                    step = 0;
                }
            } catch (final SQLException e) {
                e.printStackTrace();
                LOG.error("batch insert error", e);
                throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "批量插入数据异常");
            } finally {
                closeStatement(pst);
            }
        }
        LOG.info("Total insert record count: {}", total);
        return true;
    }

    /**
     * Errors while closing are logged, not thrown.
     */
    public void close() throws SQLException {
        closeConnection(conn);
    }

    /**
     * Commits after each batch. On failure it clears the pending rows and throws
     * IllegalStateException, which is unchecked and so passes through the SQLException handler in
     * loadFileToTable unchanged.
     */
    private void executeInsertBatch(final PreparedStatement pst) {
        try {
            pst.executeBatch();
            conn.commit();
        } catch (final SQLException e) {
            e.printStackTrace();
            try {
                pst.clearBatch();
            } catch (final SQLException ex) {
                LOG.error("clear batch error", ex);
            }
            throw new IllegalStateException("batch insert error", e);
        }
    }

    /**
     * These close helpers accept null and log close errors instead of throwing, so a finally block
     * never replaces the exception already in flight.
     */
    private void closeConnection(final Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (final SQLException e) {
                LOG.error("close connection error", e);
            }
        }
    }

    private void closeStatement(final Statement st) {
        if (st != null) {
            try {
                st.close();
            } catch (final SQLException e) {
                LOG.error("close statement error", e);
            }
        }
    }

    private void closeResultSet(final ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (final SQLException e) {
                LOG.error("close result error", e);
            }
        }
    }
}
