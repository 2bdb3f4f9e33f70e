/*
 * Answers column-statistics requests for one table by forwarding them to an injected
 * MetaHiveClient. The project and table names are set on the router first; each lookup then maps
 * the requested column names through colMappings, fetches the table again with getTableWithStat,
 * and asks the client for statistics on that table. Results are not cached, so every call makes
 * fresh client requests.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.Table;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaServiceStatRouter implements StatRouter {

  private String projectName;

  private String tableName;

  private String tableId;

  /**
   * Maps caller-facing column names to the names sent to the client; a name with no entry is sent
   * unchanged, e.g. with {"a" -> "col_a"} a request for "a" looks up "col_a" and a request for "b"
   * looks up "b".
   */
  private Map<String, String> colMappings = new HashMap<>();

  private static final Log LOG = LogFactory.getLog(MetaServiceStatRouter.class);

  /**
   * The type and client fields are transient, so Java serialization skips them and only the names
   * and mappings travel with the object.
   */
  private transient Type type = Type.META_SERVICE;

  @Inject
  private transient MetaHiveClient client;

  @Override
  public Type getType() {
    return type;
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public MetaHiveClient getClient() {
    return client;
  }

  public void setClient(MetaHiveClient client) {
    this.client = client;
  }

  public Map<String, String> getColMappings() {
    return colMappings;
  }

  public void setColMappings(Map<String, String> colMappings) {
    this.colMappings = colMappings;
  }

  @Override
  public ColumnMetaData getColumnMetaData(String colName) {
    LOG.info("MetaServiceStatRouter.getColumnMetaData: " + String.valueOf(colName));
    String realColName =
            colMappings.containsKey(colName) ? colMappings.get(colName) : colName;
    // The project argument is null; only the project and table names stored on this router
    // identify the table.
    Table table = client.getTableWithStat(null, projectName, tableName);
    List<ColumnMetaData> cmds = client.getTableColumnStatistics(table,
            ImmutableList.of(realColName));
    if (cmds != null && cmds.size() > 0 && cmds.get(0) != null) {
      return cmds.get(0);
    }
    return null;
  }

  // Column names are mapped through colMappings where a mapping exists.
  @Override
  public CorrelativeColumnMetaData getCorrelativeColumnMetaData(Iterable<String> colNames) {
    LOG.info("MetaServiceStatRouter.getCorrelativeColumnMetaData: " + colNames.toString());
    List<String> realColNames = Lists.newArrayList();
    for (String name : colNames) {
      realColNames.add(colMappings.containsKey(name) ? colMappings.get(name) : name);
    }
    Table table = client.getTableWithStat(null, projectName, tableName);
    // Wrapping the translated names in a single-element list asks for one correlated group
    // covering all requested columns together, not one result per column.
    List<CorrelativeColumnMetaData> cmds = client.getTableCorrelativeColumnStatistics(
            table, ImmutableList.of(realColNames));
    if (cmds != null && cmds.size() > 0 && cmds.get(0) != null) {
      return cmds.get(0);
    }
    return null;
  }
}
