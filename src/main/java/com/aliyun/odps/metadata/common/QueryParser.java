/*
 * Extracts the project and object name that a DDL task or a move task acts on, both lower-cased.
 * parseDDLTask dispatches on which protobuf sub-message is set, and parseMoveTask decodes each
 * JSON string into a map that parsePlan reads. Every path yields a QueryObject, and an
 * unrecognized task yields one with both fields empty rather than null.
 */
package com.aliyun.odps.metadata.common;

import alsario.odps.DDLProtos;
import alsario.odps.ddltask.Ddltask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryParser {

    private static final Log LOG = LogFactory.getLog(QueryParser.class);

    /**
     * Keys looked up in the map decoded from each move-task JSON string.
     */
    private static final String TABLE_NAME = "tableName";
    private static final String DB_NAME = "dbName";

    /**
     * Immutable project and name pair; both are lower-cased on construction, so a null argument
     * throws NullPointerException.
     */
    public static class QueryObject {
        public final String projectName;
        public final String name;

        public QueryObject() {
            this("", "");
        }

        public QueryObject(String project) {
            this(project, "");
        }

        /**
         * Lower-casing here makes every result case-normalized, e.g. ("MyProj", "T1") becomes
         * ("myproj", "t1").
         */
        public QueryObject(String project, String name) {
            this.projectName = project.toLowerCase();
            this.name = name.toLowerCase();
        }
    }

    /**
     * If both sqlDDL and privDDL are set, privDDL is checked second and its result overwrites the
     * SQL one; with neither set, the empty object is returned.
     */
    public static QueryObject parseDDLTask(Ddltask.DDLTaskPB task) {
        QueryObject obj = new QueryObject();
        if (task.hasSqlDDL()) {
            obj = parseSqlDDLTask(task.getSqlDDL());
        }

        if (task.hasPrivDDL()) {
            obj = parsePrivDDLTask(task.getPrivDDL());
        }

        return obj;
    }

    /**
     * The first matching field wins, so the order of checks decides the result if a message
     * carried several. Show, schema and recycle-bin commands yield a project with an empty name.
     */
    private static QueryObject parseSqlDDLTask(Ddltask.SqlDDL ddl) {
        // Table related
        if (ddl.hasCreateTable()) {
            return new QueryObject(ddl.getCreateTable().getProject(),
                    ddl.getCreateTable().getTable());
        }
        if (ddl.hasCreateTableLike()) {
            return new QueryObject(ddl.getCreateTableLike().getProject(),
                    ddl.getCreateTableLike().getTable());
        }
        if (ddl.hasDropTable()) {
            return new QueryObject(ddl.getDropTable().getProject(),
                    ddl.getDropTable().getTableName());
        }
        if (ddl.hasCreateViewAs()) {
            return new QueryObject(ddl.getCreateViewAs().getProject(),
                    ddl.getCreateViewAs().getViewName());
        }
        if (ddl.hasDropView()) {
            return new QueryObject(ddl.getDropView().getProject(),
                    ddl.getDropView().getViewName());
        }
        if (ddl.hasAlterTable()) {
            return new QueryObject(ddl.getAlterTable().getProject(),
                    ddl.getAlterTable().getTableName());
        }
        if (ddl.hasAlterColumn()) {
            return new QueryObject(ddl.getAlterColumn().getProject(),
                    ddl.getAlterColumn().getTableName());
        }
        if (ddl.hasAlterPartition()) {
            return new QueryObject(ddl.getAlterPartition().getProject(),
                    ddl.getAlterPartition().getTableName());
        }
        if (ddl.hasAlterView()) {
            return new QueryObject(ddl.getAlterView().getProject(),
                    ddl.getAlterView().getViewName());
        }
        if (ddl.hasTruncateTable()) {
            return new QueryObject(ddl.getTruncateTable().getProject(),
                    ddl.getTruncateTable().getTableName());
        }
        if (ddl.hasDescribeTable()) {
            return new QueryObject(ddl.getDescribeTable().getProject(),
                    ddl.getDescribeTable().getTableName());
        }
        // A purge without a table name targets the whole project, so only the project is filled
        // in.
        if (ddl.hasPurgeTable()) {
            DDLProtos.PurgeTable purge = ddl.getPurgeTable();
            if (purge.hasTableName()) {
                return new QueryObject(purge.getProject(), purge.getTableName());
            }
            return new QueryObject(purge.getProject());
        }

        // Function related
        if (ddl.hasCreateFunction()) {
            return new QueryObject(ddl.getCreateFunction().getProject(),
                    ddl.getCreateFunction().getFunctionName());
        }
        if (ddl.hasDropFunction()) {
            return new QueryObject(ddl.getDropFunction().getProject(),
                    ddl.getDropFunction().getFunctionName());
        }

        // Table management related
        if (ddl.hasShowTables()) {
            return new QueryObject(ddl.getShowTables().getProject());
        }
        if (ddl.hasShowTableExtended()) {
            return new QueryObject(ddl.getShowTableExtended().getProject());
        }
        if (ddl.hasShowPartitions()) {
            return new QueryObject(ddl.getShowPartitions().getProject(),
                    ddl.getShowPartitions().getTableName());
        }
        if (ddl.hasShowRecycleBin()) {
            return new QueryObject(ddl.getShowRecycleBin().getProject());
        }
        if (ddl.hasShowChangeLogs()) {
            return new QueryObject(ddl.getShowChangeLogs().getProject(),
                    ddl.getShowChangeLogs().getTableName());
        }
        if (ddl.hasMergeSmallFiles()) {
            return new QueryObject(ddl.getMergeSmallFiles().getProject(),
                    ddl.getMergeSmallFiles().getTableName());
        }
        if (ddl.hasUndoRedoOperation()) {
            return new QueryObject(ddl.getUndoRedoOperation().getProject(),
                    ddl.getUndoRedoOperation().getTableName());
        }
        if (ddl.hasLoadData()) {
            return new QueryObject(ddl.getLoadData().getProject(),
                    ddl.getLoadData().getTableName());
        }
        if (ddl.hasCountTableStats()) {
            return new QueryObject(ddl.getCountTableStats().getProject(),
                    ddl.getCountTableStats().getTableName());
        }

        // Schema related
        if (ddl.hasCreateSchema()) {
            return new QueryObject(ddl.getCreateSchema().getProject());
        }
        if (ddl.hasDropSchema()) {
            return new QueryObject(ddl.getDropSchema().getProject());
        }
        if (ddl.hasDescribeSchema()) {
            return new QueryObject(ddl.getDescribeSchema().getProject());
        }
        if (ddl.hasShowSchemas()) {
            return new QueryObject(ddl.getShowSchemas().getProject());
        }

        // Nothing recognized: both parts empty.
        return new QueryObject();
    }

    /**
     * Always returns the empty object; the privilege message is never read.
     */
    private static QueryObject parsePrivDDLTask(Ddltask.PrivDDL ddl) {
        return new QueryObject();
    }

    /**
     * Strings are parsed in order; if one fails to decode or parsePlan throws, the error is logged
     * and the objects collected so far are returned, so the list can be shorter than the input.
     */
    public static List<QueryObject> parseMoveTask(List<String> tasks) {
        List<QueryObject> objs = new ArrayList<>();
        try {
            // Pretty printing only affects serialization and makes no difference to the fromJson
            // calls below.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The anonymous TypeToken subclass captures Map<String, Object>, so Gson builds a map
            // with nested objects as maps and numbers as doubles.
            Type mapType = new TypeToken<Map<String, Object>>() {
            }.getType();
            for (String task : tasks) {
                Map<String, Object> plan = gson.fromJson(task, mapType);
                objs.add(parsePlan(plan));
            }
        } catch (Throwable t) {
            LOG.warn("Parse move task failed", t);
        }

        return objs;
    }

    /**
     * An explicit dbName wins; the table name is split only when dbName is missing or empty. For
     * example {"tableName":"proj.t"} gives ("proj", "t"), while "a.b.c" splits into three parts
     * and stays whole with an empty project.
     */
    private static QueryObject parsePlan(Map<String, Object> plan) {
        if (plan.containsKey(TABLE_NAME)) {
            String dbName = "";
            if (plan.containsKey(DB_NAME)) {
                dbName = (String) plan.get(DB_NAME);
            }

            // A non-string value throws ClassCastException here, which parseMoveTask catches and
            // logs.
            String tableName = (String) plan.get(TABLE_NAME);
            String[] names = tableName.split("\\.");
            if (dbName.isEmpty() && names.length == 2) {
                dbName = names[0];
                tableName = names[1];
            }

            return new QueryObject(dbName, tableName);
        } else {
            return new QueryObject();
        }
    }
}
