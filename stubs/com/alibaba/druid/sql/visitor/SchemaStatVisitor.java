// Stand-in for the SQL-parser type of this name (a small parser of SET ...; CREATE VIEW ... AS SELECT ...); written from the callers in com/alibaba/dt/adex.
package com.alibaba.druid.sql.visitor;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.stat.TableStat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Collects the tables a query reads: each name after FROM or JOIN, and each further name of a
 * comma-separated FROM list. Sub-queries are read the same way; variables (@name) are no tables.
 */
public class SchemaStatVisitor {
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("where", "group", "order", "limit",
        "join", "on", "union", "having", "left", "right", "inner", "full", "outer", "cross", "lateral", "select",
        "from", "as", "using", "window", "distribute", "sort", "cluster", "intersect", "except", "minus"));

    private final Map<TableStat.Name, TableStat> tables = new LinkedHashMap<>();

    public Map<TableStat.Name, TableStat> getTables() {
        return tables;
    }

    public void visitSql(String sql) {
        List<String> tokens = SQLUtils.tokens(sql);
        for (int i = 0; i < tokens.size(); i++) {
            String keyword = tokens.get(i).toLowerCase(Locale.ROOT);
            if (!keyword.equals("from") && !keyword.equals("join")) {
                continue;
            }
            int j = i + 1;
            while (j < tokens.size()) {
                String token = tokens.get(j);
                if (!token.equals("(") && isName(token)) {
                    add(token);
                }
                // skip the table (or sub-query) and its alias
                j = token.equals("(") ? SQLUtils.closing(tokens, j) + 1 : j + 1;
                if (j < tokens.size() && tokens.get(j).equalsIgnoreCase("as")) {
                    j++;
                }
                if (j < tokens.size() && isName(tokens.get(j))) {
                    j++;
                }
                if (keyword.equals("from") && j < tokens.size() && tokens.get(j).equals(",")) {
                    j++;
                    continue;
                }
                break;
            }
        }
    }

    private static boolean isName(String token) {
        return !token.isEmpty() && (Character.isLetterOrDigit(token.charAt(0)) || token.charAt(0) == '_'
            || token.charAt(0) == '`') && !KEYWORDS.contains(token.toLowerCase(Locale.ROOT));
    }

    private void add(String name) {
        tables.computeIfAbsent(new TableStat.Name(name.replace("`", "")), n -> new TableStat()).incrementSelectCount();
    }
}
