/*
 * Turns one ODPS create-view script into an ordered list of tasks that rebuild the view as a chain
 * of secure views passing through a trusted project. parseFrom parses the SQL with Druid and
 * records SET hints. It then checks that every source table is project-qualified, fetches each
 * table's columns through the supplied callback, and rewrites table names in the query into
 * table-typed parameters. parseToTasks builds a first view in the trusted project, then for each
 * source project alternates apply tasks with views that bind that project's real tables, and ends
 * with an apply and a final view in the output project. The hints recorded during parsing go into
 * every SQL task.
 */
package com.alibaba.dt.adex.secbi.tda;

import com.alibaba.druid.DbType;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.ast.SQLTableDataType;
import com.alibaba.druid.sql.ast.statement.SQLAssignItem;
import com.alibaba.druid.sql.ast.statement.SQLColumnDefinition;
import com.alibaba.druid.sql.ast.statement.SQLCreateViewStatement;
import com.alibaba.druid.sql.ast.statement.SQLSetStatement;
import com.alibaba.druid.sql.ast.statement.SQLTableElement;
import com.alibaba.druid.sql.parser.SQLParserFeature;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.dt.adex.secbi.dto.OdpsApplyTaskMessage;
import com.alibaba.dt.adex.secbi.dto.OdpsSqlTaskMessage;
import com.alibaba.dt.adex.secbi.dto.OdpsTableMetaInfo;
import com.alibaba.dt.adex.secbi.dto.TdaTaskMessage;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CreateViewStatement {
    private static final boolean USE_S40_FLAG = false;
    private static final String SQL_END = ";";
    /**
     * Requires exactly one dot between two runs of word characters, so "proj.tbl" passes while
     * "tbl" and "a.b.c" fail; it checks both source tables and generated view names.
     */
    private static final Pattern IS_TABLE_NAME = Pattern.compile("\\w+\\.\\w+");

    /*
     * 根据不同的ODPS环境初始化不同参数
     */
    private static final ImmutableMap<String, String> ENDPOINT_TO_VIEW_NAME = ImmutableMap.<String, String>builder()
            .put("http://endpoint-corp.example/api", "bi_udf.secbi_tmp_view")
            .put("http://endpoint.example/api", "bi_udf.secbi_tmp_view")
            .build();

    /**
     * Project, prefix and suffix; for example ("tr", "p", 0) gives "tr.p_0".
     */
    private static final String VIEW_NAME_FORMAT = "%s.%s_%s";

    private final OdpsSqlHelper helper = OdpsSqlHelper.getInstance();
    /**
     * Typed parameters from the original view's column list; every generated view declares them
     * first.
     */
    private List<ViewColumnArg> viewColumnArgs;
    private List<String> sourceTableNameList;
    /**
     * Maps each variable to its value from the SET statements in the input.
     */
    private Map<String, String> hintMap;

    private String replacedQuerySql;
    /**
     * Non-secure create-view text that keeps "%s" in the view-name position as a format
     * placeholder.
     */
    private String toCompileSqlFormat;
    /**
     * Metadata lookup keyed by table GUID, which is "odps." followed by project.table.
     */
    private Function<String, OdpsTableMetaInfo> function;

    private CreateViewStatement(String rawSql, Function<String, OdpsTableMetaInfo> function) throws TdaException {
        this.function = function;

        parse(rawSql);
    }

    public static CreateViewStatement parseFrom(String sql, Function<String, OdpsTableMetaInfo> function) throws TdaException {
        return new CreateViewStatement(sql, function);
    }

    private void parse(String sql) throws TdaException {
        List<SQLStatement> statements;
        try {
            // Druid reports parse failures as runtime exceptions; they are rethrown as
            // TdaException carrying only the message.
            statements = SQLUtils.parseStatements(sql, DbType.odps, SQLParserFeature.EnableMultiUnion);
        } catch (RuntimeException e) {
            throw new TdaException(e.getMessage());
        }

        hintMap = new HashMap<>();
        statements.forEach(s -> {
            if (s instanceof SQLSetStatement) {
                // Only the first assignment of each SET is kept, and the assert runs only when
                // assertions are enabled; a repeated key keeps its last value.
                assert ((SQLSetStatement) s).getItems().size() == 1;
                SQLAssignItem item = ((SQLSetStatement) s).getItems().get(0);
                hintMap.put(item.getTarget().toString(), item.getValue().toString());
            }
        });

        // SET statements are removed before counting, so "set a=1; create view ..." counts as a
        // single statement.
        statements = statements.stream().filter(s -> !(s instanceof SQLSetStatement)).collect(Collectors.toList());

        if (statements.size() != 1) {
            throw new TdaException("SQL format error: single statement is only supported!");
        }

        SQLStatement sqlStatement = statements.get(0);
        if (!(sqlStatement instanceof SQLCreateViewStatement)) {
            throw new TdaException("SQL format error: create view statement is only supported!");
        }

        SQLCreateViewStatement statement = (SQLCreateViewStatement) sqlStatement;
        // Collects every table referenced anywhere in the view, including sub-queries and joins;
        // the map keys list each table once.
        SchemaStatVisitor visitor = SQLUtils.createSchemaStatVisitor(DbType.odps);
        statement.accept(visitor);

        // 解析依赖的所有表
        sourceTableNameList = visitor.getTables().keySet().stream()
                .map(TableStat.Name::getName)
                .collect(Collectors.toList());

        if (sourceTableNameList.isEmpty()) {
            throw new TdaException("No table dependencies!");
        }

        // 检查是否都是完全限定名
        if (sourceTableNameList.stream().anyMatch(x -> !IS_TABLE_NAME.matcher(x).matches())) {
            throw new TdaException("Source table format error: {project_name}.{table_name}!");
        }


        /*
         * 1. 获取每个依赖表的meta，打到table-data-type里
         * 2. 生成column-arg list，如有
         * 3. 生成sub-query sql format，如有
         * 4. 生成create view参数段，column1 type1, column2 type2, ..., table-data-type0, table-data-type1, ...
         */
        Map<String, String> tableNameToTableDataType = new HashMap<>();
        // The callback must return metadata for each source table; its columns become a parameter
        // such as "@a__SECBI__t1 TABLE(id bigint, v string)".
        for (String tableName : sourceTableNameList) {
            OdpsTableMetaInfo metaInfo = function.apply("odps." + tableName);
            tableNameToTableDataType.put(tableName, tableMetaInfoToTableDataType(metaInfo));
        }

        viewColumnArgs = new ArrayList<>();
        for (SQLTableElement element : statement.getColumns()) {
            SQLColumnDefinition definition = (SQLColumnDefinition) element;
            // Columns given only by name stay in the view column list and produce no parameter.
            if (definition.getDataType() == null) {
                continue;
            }

            // A TABLE-typed column becomes a table parameter flattened by reformat; any other type
            // is kept as its printed text.
            if (definition.getDataType() instanceof SQLTableDataType) {
                viewColumnArgs.add(new ViewColumnArg(definition.getName().toString(), reformat((SQLTableDataType) definition.getDataType()),
                        true));
            } else {
                viewColumnArgs.add(new ViewColumnArg(definition.getName().toString(), definition.getDataType().toString(),
                        false));
            }
        }

        // Sub-query as printed by Druid, with every source table reference rewritten to its
        // parameter, so "from a.t1" becomes "from @a__SECBI__t1".
        replacedQuerySql = helper.replaceInputTableName(getSubQuerySql(statement, sql), sourceTableNameList);
        toCompileSqlFormat = generate("%s",
                sourceTableNameList.stream().map(tableNameToTableDataType::get).collect(Collectors.toList()),
                replacedQuerySql,
                false);
    }

    private String getSubQuerySql(SQLCreateViewStatement statement, String rawSql) {
        String sql = statement.getSubQuery().toString();
        if (!rawSql.contains("<@ ") && sql.contains("<@ ")) {
            // the printed sub-query merged "< @" into "<@ ", restore the original spacing
            sql = sql.replaceAll("<@ ", "< @");
        }
        return sql;
    }

    /**
     * Builds a secure view that calls srcViewName and binds whatever the current project can bind.
     * Each view column parameter is forwarded; TABLE-typed ones are wrapped as a sub-select. A
     * source table in an unprocessed project is passed by real name if that project is
     * currentProjectName. Otherwise it is passed through its parameter, which the new view
     * declares again. Tables of processed projects were bound by an earlier view and are left out,
     * so the argument list shrinks along the chain.
     */
    private String generateInnerCreateViewStatement(Set<String> processedProjectName,
                                                    String currentProjectName,
                                                    Map<String, String> tableNameToTableDataType,
                                                    String dstViewName,
                                                    String srcViewName) {
        List<String> tableDataTypeList = new ArrayList<>();
        List<String> selectArgs = new ArrayList<>();

        for (ViewColumnArg arg : viewColumnArgs) {
            if (arg.isTableDataType()) {
                selectArgs.add("(select * from " + arg.getName() + ")");
            } else {
                selectArgs.add(arg.getName());
            }
        }
        for (String tableName : sourceTableNameList) {
            String projectName = tableName.split("\\.")[0];
            if (!projectName.equals(currentProjectName) &&
                    !processedProjectName.contains(projectName)) {
                tableDataTypeList.add(tableNameToTableDataType.get(tableName));
                selectArgs.add("(select * from " + helper.tableNameToTableArgName(tableName) + ")");
            } else if (projectName.equals(currentProjectName) && !processedProjectName.contains(projectName)){
                selectArgs.add("(select * from " + tableName + ")");
            }
        }

        // For example "select * from tr.p_0((select * from a.t1), (select * from @b__SECBI__t2))".
        String generatedSelectSql = String.format("select * from %s(%s)", srcViewName, String.join(", ", selectArgs));
        return generate(dstViewName, tableDataTypeList, generatedSelectSql, true);
    }

    /*
     * 原则:
     *  1. 依赖同一个ODPS项目下的表作为一个task
     *  2. 永远保证outputProjectName在最后一个
     * 注意事项：视图会生成到trusted project，也会生成到upstream project
     * 注意2：如果表资源已经在本地project（或是trusted project）了，不需要重复apply
     */
    public List<TdaTaskMessage> parseToTasks(String outputProjectName, String trustedProjectName, String prefix) {
        // Metadata is looked up again through the callback instead of being reused from parsing.
        Map<String, String> tableNameToTableDataType = new HashMap<>();
        for (String tableName : sourceTableNameList) {
            OdpsTableMetaInfo metaInfo = function.apply("odps." + tableName);
            tableNameToTableDataType.put(tableName, tableMetaInfoToTableDataType(metaInfo));
        }

        List<TdaTaskMessage> tasks = new ArrayList<>();
        // Suffix counter for view names. It rises by one for each generated view, which is two per
        // provider other than the trusted project; the last view uses "final" instead.
        int viewNo = 0;

        // trusted project init
        String initViewName = buildViewName(trustedProjectName, prefix, viewNo);
        // The first view keeps a parameter for every source table, so it reads no real tables and
        // is created in the trusted project with an empty source list.
        String initSql = generate(initViewName,
                sourceTableNameList.stream().map(tableNameToTableDataType::get).collect(Collectors.toList()),
                replacedQuerySql, true);
        tasks.add(buildSqlTdaTask(initSql, trustedProjectName, Collections.emptyList(), initViewName));
        // Projects owning a source table, minus the output project, whose tables only the final
        // view binds. Being a HashSet, it gives no fixed visiting order, and that order decides
        // the view numbering.
        Set<String> providerProjectNameSet =
                sourceTableNameList
                        .stream()
                        .map(x -> x.split("\\.")[0])
                        .filter(x -> !x.equals(outputProjectName))
                        .collect(Collectors.toSet());
        Set<String> processedProjectNameSet = new HashSet<>();
        String currentResourceName = initViewName;
        // Example with sources a.t1 and b.t2, output c, trusted tr, prefix p, visiting a first:
        // tr.p_0 is built. a applies for it and builds a.p_1 binding a.t1. tr builds tr.p_2, still
        // taking @b__SECBI__t2. b builds b.p_3 binding b.t2. tr builds tr.p_4 with no arguments. c
        // builds c.p_final.
        for (String providerProjectName : providerProjectNameSet) {
            // apply to provider
            if (!providerProjectName.equals(trustedProjectName)) {
                tasks.add(buildApplyTdaTask(providerProjectName, trustedProjectName, currentResourceName));
            }

            // generate provider view
            viewNo++;
            // GUIDs of the tables that this provider's view reads by real name.
            List<String> providerTableGuidList =
                    tableNameToTableDataType
                            .keySet()
                            .stream()
                            .filter(s -> s.split("\\.")[0].equals(providerProjectName))
                            .map(x -> "odps." + x)
                            .collect(Collectors.toList());
            String innerViewName = buildViewName(providerProjectName, prefix, viewNo);
            String innerSql = generateInnerCreateViewStatement(processedProjectNameSet, providerProjectName,
                    tableNameToTableDataType, innerViewName, currentResourceName);
            tasks.add(buildSqlTdaTask(innerSql, providerProjectName, providerTableGuidList, innerViewName));
            currentResourceName = innerViewName;
            // Later views omit this project's tables, since this view has bound them.
            processedProjectNameSet.add(providerProjectName);

            // apply to trusted and generate trusted view
            if (!providerProjectName.equals(trustedProjectName)) {
                tasks.add(buildApplyTdaTask(trustedProjectName, providerProjectName, currentResourceName));
                viewNo++;
                innerViewName = buildViewName(trustedProjectName, prefix, viewNo);
                innerSql = generateInnerCreateViewStatement(processedProjectNameSet, trustedProjectName, tableNameToTableDataType, innerViewName, currentResourceName);
                tasks.add(buildSqlTdaTask(innerSql, trustedProjectName, Collections.emptyList(), innerViewName));
                currentResourceName = innerViewName;
                // From here on, tables in the trusted project count as bound, because the view
                // just built bound them.
                processedProjectNameSet.add(trustedProjectName);
            }
        }

        // apply to consumer and generate consumer view
        tasks.add(buildApplyTdaTask(outputProjectName, trustedProjectName, currentResourceName));
        // The "final" suffix gives, for example, "c.p_final"; this view binds the output project's
        // own tables by real name.
        String finalViewName = buildViewName(outputProjectName, prefix, "final");
        String finalSql = generateInnerCreateViewStatement(processedProjectNameSet,
               outputProjectName, tableNameToTableDataType, finalViewName, currentResourceName);
        List<String> consumerTableGuidList =
                tableNameToTableDataType
                        .keySet()
                        .stream()
                        .filter(s -> s.split("\\.")[0].equals(outputProjectName))
                        .map(x -> "odps." + x)
                        .collect(Collectors.toList());
        tasks.add(buildSqlTdaTask(finalSql, outputProjectName, consumerTableGuidList, finalViewName));
        return tasks;
    }

    private String generate(String viewName, List<String> tableDataArgs,
                            String selectSql, boolean secureView) {
        List<String> args = new ArrayList<>();
        if (!viewColumnArgs.isEmpty()) {
            for (ViewColumnArg arg : viewColumnArgs) {
                args.add(arg.toString());
            }
        }

        args.addAll(tableDataArgs);

        if (secureView) {
            return endWithSemicolon(String.format("create or replace secure view %s(%s) as\n%s", viewName, String.join(", ", args), selectSql));
        } else {
            return endWithSemicolon(String.format("create or replace view %s(%s) as\n%s", viewName, String.join(", ", args), selectSql));
        }

    }

    /**
     * A typed view-column parameter. toString gives its declaration "name type", and
     * isTableDataType makes chained views forward it as a sub-select rather than by name.
     */
    final static class ViewColumnArg {
        String name;
        String type;
        boolean isTableDataType;

        ViewColumnArg(String name, String type, boolean isTableDataType) {
            this.name = name;
            this.type = type;
            this.isTableDataType = isTableDataType;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isTableDataType() {
            return isTableDataType;
        }

        @Override
        public String toString() {
            return name + " " + type;
        }
    }

    private String tableMetaInfoToTableDataType(OdpsTableMetaInfo metaInfo) {
        return String.format("%s TABLE(%s)", helper.tableNameToTableArgName(metaInfo.getProjectName() + "." + metaInfo.getName()),
                metaInfo.getColumnsList()
                        .stream()
                        .map(x -> x.getName() + " " + x.getType())
                        .collect(Collectors.joining(", ")));
    }

    /**
     * The suffix is a number or "final". A project or prefix containing a dot or a character
     * outside \w fails the check and throws.
     */
    private String buildViewName(String projectName, String prefix, Object suffix) {
        String viewName = String.format(VIEW_NAME_FORMAT, projectName, prefix, suffix);
        if (!IS_TABLE_NAME.matcher(viewName).matches()) {
            throw new IllegalArgumentException("View name format error: {project_name}.{view_name}!");
        }
        return viewName;
    }

    private String endWithSemicolon(String sql) {
        // Empty text stays empty, and text already ending in ";" gets no second one.
        if (sql.length() > 0 && !sql.endsWith(";")) {
            return sql + SQL_END;
        } else {
            return sql;
        }
    }

    /**
     * Flattens a TABLE column type to "TABLE(c1 t1, c2 t2)"; a TABLE type nested inside it is
     * rejected.
     */
    private String reformat(SQLTableDataType tableDataType) throws TdaException {
        List<String> columns = new ArrayList<>();
        for (SQLColumnDefinition def : tableDataType.getColumns()) {
            if (def.getDataType() instanceof SQLTableDataType) {
                throw new TdaException("Not support table type in nested!");
            } else {
                columns.add(def.getName() + " " + def.getDataType());
            }
        }

        return "TABLE(" + String.join(", ", columns) + ")";
    }

    /**
     * consumerProjectName applies to providerProjectName for access to resourceName.
     */
    private TdaTaskMessage buildApplyTdaTask(String consumerProjectName, String providerProjectName, String resourceName) {
        return TdaTaskMessage.builder()
                .applyTask(
                        OdpsApplyTaskMessage.builder()
                                .consumerProjectName(consumerProjectName)
                                .providerProjectName(providerProjectName)
                                .resourceName(resourceName)
                                .build()
                )
                .build();
    }

    /**
     * The SQL runs in projectName, reads the tables in srcTableGuidList by real name and creates
     * dstTableName; each task gets the hint map recorded in parse.
     */
    private TdaTaskMessage buildSqlTdaTask(String sql, String projectName,
                                           List<String> srcTableGuidList, String dstTableName) {
        OdpsSqlTaskMessage sqlTask = OdpsSqlTaskMessage.builder()
                .sql(sql)
                .projectName(projectName)
                .srcTableGuidList(srcTableGuidList)
                .dstTableName(dstTableName)
                .hintMap(hintMap)
                .build();
        return TdaTaskMessage.builder().sqlTask(sqlTask).build();
    }

    /**
     * Parses a fixed sample script with the same parser options as parse and prints the statement
     * count; a parse error is caught and nothing is printed.
     */
    public static void main(String[] args) {
        String sql =  "create or replace view adm_ae_slrmkt_opt_detail_d as SELECT t1.onecomp_id\n" +
                ",t1.social_credit_code\n" +
                ",t1.ent_name\n" +
                ",t1.ent_type\n" +
                ",t1.cate_lv_id\n" +
                ",t1.cate_lv_desc\n" +
                ",t1.cate_lv_cn_name\n" +
                ",t1.reg_cap\n" +
                ",t1.ent_scale\n" +
                ",t1.is_above_scale\n" +
                ",t1.reg_cap_level\n" +
                ",t1.is_factory\n" +
                ",t1.reg_org_province\n" +
                ",t1.reg_org_city\n" +
                ",t1.reg_org_district\n" +
                ",t2.tags\n" +
                ",t1.ds\n" +
                "FROM (\n" +
                "SELECT oneid\n" +
                ",onecomp_id\n" +
                ",social_credit_code\n" +
                ",ent_name\n" +
                ",ent_type\n" +
                ",cate_lv_id\n" +
                ",cate_lv_desc\n" +
                ",cate_lv_cn_name\n" +
                ",reg_cap\n" +
                ",ent_scale\n" +
                ",is_above_scale\n" +
                ",reg_cap_level\n" +
                ",is_factory\n" +
                ",reg_org_province\n" +
                ",reg_org_city\n" +
                ",reg_org_district\n" +
                ",ds\n" +
                "FROM sec_bi_dw.onecomp_lab_adm_ae_slrmkt_joint_oc_info_d_3456_shelves_view\n" +
                "WHERE oneid IS NOT NULL\n" +
                ") t1\n" +
                "JOIN (\n" +
                "SELECT id\n" +
                ",WM_CONCAT(',' ,tag_en) AS tags\n" +
                "FROM sec_bi_dw.ump_ads_dip_didv2_tag_crowd_xdata_3456_shelves_view\n" +
                "WHERE id IS NOT NULL\n" +
                "GROUP BY id\n" +
                ") t2\n" +
                "ON t1.oneid = t2.id;";
        try {
            List<SQLStatement> statements = SQLUtils.parseStatements(sql, DbType.odps, SQLParserFeature.EnableMultiUnion);
            System.out.println(statements.size());
        } catch (RuntimeException e) {
        }
    }
}
