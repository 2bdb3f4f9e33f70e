/*
 * Holds the parameters of a create-table-as statement: the target project and table, a property
 * map, whether the target is a materialized view with rewrite enabled, and the query text both as
 * given and expanded. The constructor sets every value once, and the class offers only getters.
 */
package com.aliyun.odps.lot.cbo.plan;

import java.util.Map;

public class CreateTableAs {
  private String projectName;
  private String tableName;
  private Map<String, String> properties;
  private boolean isMaterializedView;
  private boolean rewriteEnabled;
  private String queryText;
  private String expandedQueryText;

  public CreateTableAs(String projectName,
                String tableName,
                Map<String, String> properties,
                boolean isMaterializedView,
                boolean rewriteEnabled,
                String queryText,
                String expandedQueryText) {
    this.projectName = projectName;
    this.tableName = tableName;
    // The map is stored and returned by reference, so changes the caller makes after construction
    // show through getProperties.
    this.properties = properties;
    this.isMaterializedView = isMaterializedView;
    this.rewriteEnabled = rewriteEnabled;
    this.queryText = queryText;
    this.expandedQueryText = expandedQueryText;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getTableName() {
    return tableName;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  public boolean isMaterializedView() {
    return isMaterializedView;
  }

  public boolean isRewriteEnabled() {
    return rewriteEnabled;
  }

  public String getQueryText() {
    return queryText;
  }

  public String getExpandedQueryText() {
    return expandedQueryText;
  }
}
