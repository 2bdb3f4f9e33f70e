/*
 * Rewrites and checks ODPS project.table names. It maps a table to the parameter name
 * "@project__SECBI__table" and replaces every reference to listed tables in SQL with that name. It
 * also builds GUIDs and project names after validating the two-part form. getInstance hands out
 * one lazily created shared instance.
 */
package com.alibaba.dt.adex.secbi.tda;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OdpsSqlHelper {
    private static OdpsSqlHelper singleton = null;
    private static Pattern IS_TABLE_NAME = Pattern.compile("\\w+\\.\\w+");

    public static OdpsSqlHelper getInstance() {
        if (singleton == null) {
            singleton = new OdpsSqlHelper();
        }

        return singleton;
    }

    public String replaceInputTableName(String sql, String tableName) {
        // Matches case-insensitively when the name is not preceded by a quote or word character
        // and not followed by a word character, so A.T1 in "from A.T1 x" is replaced but a.t10 and
        // 'a.t1' are not.
        Pattern pattern = Pattern.compile("(?<!['\"\\w])" + Pattern.quote(tableName) + "(?!\\w)", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(sql).replaceAll(tableNameToTableArgName(tableName));
    }

    public String tableNameToTableArgName(String tableName) {
        // Expects a project.table name; without a dot, arr[1] does not exist and the indexing
        // throws.
        String[] arr = tableName.split("\\.");
        return "@" + arr[0] + "__SECBI__" + arr[1];
    }

    public String replaceInputTableName(String sql, List<String> tableNameList) {
        for (String tableName : tableNameList) {
            sql = replaceInputTableName(sql, tableName);
        }

        return sql;
    }

    public String convertTableNameToTableGuid(String tableName) {
        validateTableName(tableName);
        return "odps." + tableName;
    }

    public String parseProjectNameFromTableName(String tableName) {
        validateTableName(tableName);
        return tableName.split("\\.")[0];
    }

    public void validateTableName(String tableName) {
        Matcher matcher = IS_TABLE_NAME.matcher(tableName);
        if (!matcher.matches()) {
            throw new RuntimeException("输入的ODPS SQL依赖的输入表格式不规范, 要求都为: {项目空间名}.{表名}!");
        }
    }
}
