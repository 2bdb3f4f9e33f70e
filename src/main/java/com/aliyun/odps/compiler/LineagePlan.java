/*
 * Execution plan that carries lineage results: input and output tables, a list of column lineage
 * items and, for each column key, the set of functions applied to it. explain returns
 * pretty-printed JSON of the whole object when extended, and otherwise a text summary grouped by
 * column. clearLineageInfo drops both lineage collections, after which the summary is just "OK".
 * verify does nothing and toByteArray returns an empty array.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.explain.FormattedStringBuilder;
import com.aliyun.odps.compiler.lineage.SqlColumn;
import com.aliyun.odps.compiler.lineage.SqlFunction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LineagePlan implements ExecutionPlan {

  List<Table> inputTables;
  List<Table> outputTables;
  List<LineageItem> sqlColumnLineage = new ArrayList<>();
  @Expose(serialize = false, deserialize = false)
  Map<String, Set<SqlFunction>> sqlColumnOperation = new LinkedHashMap<>();

  @Override
  public String getName() {
    return "lineage";
  }

  @Override
  public boolean isDdl() {
    return false;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    return extended ? toJson() : toSummary();
  }

  public static class LineageItem {
    String key;
    String lineage;
    Type type;

    public LineageItem(String key, String lineage, Type type) {
      this.key = key;
      this.lineage = lineage;
      this.type = type;
    }

    public String getKey() {
      return key;
    }

    public String getLineage() {
      return lineage;
    }

    public Type getType() {
      return type;
    }
  }

  enum Type {
    SELECT
  }

  static class Table {
    List<SqlColumn> columns;
    List<String> partitionKeys;
    String tableName;
    String projectName;
  }

  /**
   * One shared pretty-printing Gson instance serves every toJson call.
   */
  static Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  public String toJson() {
    return GSON.toJson(this);
  }

  public List<LineageItem> getSqlColumnLineage() {
    return sqlColumnLineage;
  }

  public void clearLineageInfo() {
    sqlColumnLineage = null;
    sqlColumnOperation = null;
  }

  public String toSummary() {
    if (sqlColumnLineage == null) {
      return "OK";
    }
    StringBuilder ret = new StringBuilder();
    // Items are grouped by key in first-seen order, so (a, t.x), (b, t.y), (a, t.z) give column a
    // with t.x and t.z, then column b with t.y.
    Map<String, List<String>> group = new LinkedHashMap<>();
    for (LineageItem lineageItem : sqlColumnLineage) {
      group.putIfAbsent(lineageItem.key, new ArrayList<>());
      group.get(lineageItem.key).add(lineageItem.lineage);
    }

    ret.append("== Column Lineage\n");
    for (Map.Entry<String, List<String>> it : group.entrySet()) {
      String column = it.getKey();
      ret.append("Column : ").append(column).append('\n');
      ret.append("Source Columns :\n");
      // A new builder per column wraps ret, so its lines go into the same output as the headers.
      FormattedStringBuilder builder = new FormattedStringBuilder(ret, "", "  ");
      for (String lineage : it.getValue()) {
        builder.appendln(lineage);
      }

      Set<SqlFunction> sqlFunctions = sqlColumnOperation.get(it.getKey());
      // The Functions section appears only for keys that have an entry in sqlColumnOperation, and
      // it is written through the same builder as the source columns.
      if(sqlFunctions != null) {
        ret.append("Functions :\n");
        for (SqlFunction sqlFunction : sqlFunctions) {
          builder.appendln(sqlFunction.toString());
        }
      }
      ret.append('\n');
    }
    return ret.toString();
  }

  @Override
  public void verify() {

  }

  @Override
  public byte[] toByteArray() {
    return new byte[0];
  }
}
