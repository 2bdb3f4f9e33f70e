/*
 * Collects one view scope's dependencies: nested scopes, table scans and sinks, function calls,
 * described tables and listed projects, all read when building sub-entity info.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores external dependencies of view (VIEWs & TABLEs) for generating
 * {@link SubEntitiesInfo}
 */
public class DataTaskViewScope {

  TableTypeInfo tableTypeInfo;
  DataOp op;
  /**
   * Child scopes, each one level down.
   */
  List<DataTaskViewScope> views = new ArrayList<>();
  List<TableScanOp> scans = new ArrayList<>();
  List<TableSinkOp> sinks = new ArrayList<>();
  List<FunctionCall> functionCalls = new ArrayList<>();
  List<TableInfo> descTables = new ArrayList<>();
  List<String> listProjects = new ArrayList<>();

  /**
   * Merges only views, scans and sinks. The other scope's function calls, described tables and
   * projects are not copied.
   */
  void mergeWith(DataTaskViewScope other) {
    views.addAll(other.views);
    scans.addAll(other.scans);
    sinks.addAll(other.sinks);
  }
}
