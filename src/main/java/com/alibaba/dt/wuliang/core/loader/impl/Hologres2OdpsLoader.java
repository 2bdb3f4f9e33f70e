/*
 * Copies a Hologres table into ODPS entirely inside the database. innerLoad reads the source
 * column types over JDBC and creates the ODPS table through the inherited engine tool. It then
 * creates a foreign table on server odps_server that points at that table, and runs an INSERT ...
 * SELECT from the source into it. The foreign table name is built the same way, "mapping_" plus
 * the source table, both where it is created and in export2Odps, so the two steps meet.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.PostgreSqlConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;

import java.sql.JDBCType;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * hologres 数据通过外表导出到 ODPS
 */
public class Hologres2OdpsLoader extends PostgreSql2OdpsLoader {
    private static final Logger LOG = LoggerFactory.getLogger(Hologres2OdpsLoader.class);

    public Hologres2OdpsLoader(Connection connection, EngineConfig engineConfig)
            throws WuliangException {
        super(connection, engineConfig);
        if (!(connection instanceof PostgreSqlConnection)) {
            throw new UnsupportedOperationException("Connection 必须要求是PostgreSQL类型");
        }
        PostgreSqlConnection pgConnection = (PostgreSqlConnection) connection;
        // Replaces the inherited jdbcTool with one built from the PostgreSQL connection's URL,
        // namespace, driver and credentials; describe and every runSql in this class go through
        // it.
        jdbcTool = new JdbcTool(pgConnection.getJdbcUrl(), pgConnection.getNameSpace(),
                pgConnection.getDriverClassName(), pgConnection.getUsername(), pgConnection.getPassword());
    }

    /**
     * Order matters: the ODPS table must exist before the foreign table points at it, and the
     * foreign table must exist before the INSERT can target it. Returns false when either of the
     * last two steps reports failure.
     */
    @Override
    public boolean innerLoad(LoadRequest loadRequest)
            throws WuliangException {
        SetLocation inputSet = loadRequest.getSubTaskContext().getInputSet();
        String inputTable = inputSet.getUri();
        List<String> inputColumns = inputSet.getAttrNames();
        //获取输入表jdbc字段类型定义
        Map<String, JDBCType> inputColumnTypeMapping = jdbcTool.describe(inputTable, inputColumns);
        // Types are mapped in inputColumns order, so the i-th type belongs to the i-th column name
        // handed to createTable; a column absent from the describe result passes null to
        // typeMapping.
        List<String> inputColumnOdpsTypes = inputColumns.stream()
                .map(column -> typeMapping(inputColumnTypeMapping.get(column)).name())
                .collect(Collectors.toList());

        // The output URI names both the ODPS table created next and the table_name the foreign
        // table points at; that table keeps the source column names unchanged.
        SetLocation outputSet = loadRequest.getSubTaskContext().getOutputSet();
        //创建ODPS表
        engineTool.createTable(inputColumns, outputSet.getUri(), "load data from hologres to odps engine",
                inputColumnOdpsTypes);

        //创建ODPS外表
        if (!createOdpsForeignTable("mapping_" + inputTable, inputColumns, inputColumnTypeMapping
                , outputSet.getUri())) {
            // A failed foreign-table step stops here with no INSERT attempted, and the ODPS table
            // created above stays in place.
            return false;
        }

        //数据导入
        return export2Odps(inputTable, outputSet.getUri(), inputColumns);
    }

    /**
     * Sends one BEGIN ... COMMIT script in a single runSql call. For schema s, name mapping_t,
     * columns a (VARCHAR) and b (DOUBLE), project p and table o it builds: BEGIN; CREATE FOREIGN
     * TABLE "s"."mapping_t"("a" VARCHAR, "b" double precision) SERVER odps_server OPTIONS
     * (project_name 'p',table_name 'o'); COMMIT; Any exception is logged and reported as false
     * instead of thrown.
     */
    public boolean createOdpsForeignTable(String foreignTableName, List<String> attrNames,
                                          Map<String, JDBCType> attrTypeMapping,
                                          String odpsTableName)
            throws WuliangException {
        try {
            // The schema comes from the inherited jdbcConnection field; if that is not a
            // PostgreSqlConnection the cast fails and the method returns false.
            PostgreSqlConnection connection = (PostgreSqlConnection) jdbcConnection;
            StringBuilder sqlBuilder = new StringBuilder()
                    .append("BEGIN; \n")
                    .append("CREATE FOREIGN TABLE ")
                    .append(quoteIdentifier(connection.getSchema()))
                    .append(".")
                    .append(quoteIdentifier(foreignTableName));
            // The joiner supplies the parentheses, so an empty attrNames still yields "()".
            StringJoiner sj = new StringJoiner(", ", "(\n",
                    ")\n");
            for (String name : attrNames) {
                // The column type is the JDBCType enum name, for example VARCHAR or BIGINT,
                // except where that name is not a valid column type in the DDL.
                sj.add(quoteIdentifier(name) + " " + columnTypeName(attrTypeMapping.get(name)));
            }
            sqlBuilder.append(sj.toString())
                    .append("SERVER odps_server\n")
                    .append("OPTIONS (project_name ")
                    .append(quoteLiteral(odpsEngineConfig.getProject()))
                    .append(",table_name ")
                    .append(quoteLiteral(odpsTableName))
                    .append(");\n")
                    .append("COMMIT;");
            String sql = sqlBuilder.toString();
            LOG.info("create hologres foreign table sql is {}", sql);
            jdbcTool.runSql(sql);
            return true;
        } catch (Exception e) {
            LOG.error("error ", e);
            return false;
        }
    }

    /**
     * Moves the rows with one INSERT ... SELECT run by the database, so they never pass through
     * this JVM. The target must be the foreign table made by createOdpsForeignTable. Any failure
     * is logged and returned as false.
     */
    public boolean export2Odps(String hologresTableName,
                               String odpsTableName,
                               List<String> attrNames) {
        try {
            PostgreSqlConnection connection = (PostgreSqlConnection) jdbcConnection;
            StringBuilder sqlBuilder = new StringBuilder().append("insert into ")
                    .append(quoteIdentifier(connection.getSchema())).append(".")
                    .append(quoteIdentifier("mapping_" + hologresTableName));
            StringJoiner sj = new StringJoiner(", ", " select ", " from ");
            for (String name : attrNames) {
                sj.add(quoteIdentifier(name));
            }
            // With attrNames a, b, schema s and table t this yields: insert into "s"."mapping_t"
            // select "a", "b" from "t";
            sqlBuilder.append(sj).append(quoteIdentifier(hologresTableName)).append(";");
            String sql = sqlBuilder.toString();
            LOG.info("export data from hologres to odps sql is {}", sql);
            jdbcTool.runSql(sql);
            return true;
        } catch (Exception e) {
            LOG.error("error ", e);
            return false;
        }
    }

    /**
     * Doubles embedded double quotes, so a"b becomes "a""b"; a null name throws
     * NullPointerException.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Only DOUBLE is renamed; any other type uses its enum name, and a null type becomes the text
     * "null".
     */
    private static String columnTypeName(JDBCType type) {
        if (type == JDBCType.DOUBLE) {
            return "double precision";
        }
        return String.valueOf(type);
    }

    /**
     * Doubles embedded single quotes for the OPTIONS values, so O'x becomes 'O''x'.
     */
    private static String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
