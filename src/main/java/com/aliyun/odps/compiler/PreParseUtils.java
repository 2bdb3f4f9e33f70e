/*
 * Classifies a parsed statement before compilation: preParse decides whether it runs as a job,
 * whether it must run locally, whether it uses resources and which QueryPreParseType applies, and
 * returns the answer in a PreParseResult. Function and resource names come from
 * FunctionsAndQueriesFinderScanner, but only when resource detection is enabled. DDL statements
 * without a special case are routed by checkDDLTask, and hasUserDefinedResources runs the same
 * scanner for a yes/no resource check.
 */
package com.aliyun.odps.compiler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PreParseUtils {
  public enum QueryPreParseType {SYNC, SYNC_DDL, ASYNC_V1, SYNC_EXECUTE_TASK};

  /**
   * DDLQueryType stays null when the job-style overload builds the result; IsLocalJob stays false
   * when the type-style overload does.
   */
  public static class PreParseResult {
    public QueryPreParseType DDLQueryType;
    public boolean IsJob;
    public boolean IsLocalJob;
    public boolean HasResource;
    public List<String> FunctionList;
  }

  public static PreParseResult genPreParseResult(List<String> funcNames, boolean isJob) {
    return genPreParseResult(funcNames, isJob, false, false);
  }

  public static PreParseResult genPreParseResult(List<String> funcNames,
                                                 boolean isJob,
                                                 boolean hasResource,
                                                 boolean requireLocal) {
    PreParseResult ret = new PreParseResult();
    ret.FunctionList = funcNames;
    ret.IsJob = isJob;
    ret.HasResource = hasResource;
    ret.IsLocalJob = requireLocal;
    return ret;
  }

  public static PreParseResult genPreParseResult(List<String> funcNames,
                                                 QueryPreParseType t,
                                                 boolean hasResource) {
    PreParseResult ret = new PreParseResult();
    ret.FunctionList = funcNames;
    ret.IsJob = false;
    ret.DDLQueryType = t;
    ret.HasResource = hasResource;
    return ret;
  }

  // check whether resources or a transform UDTF are used by sql
  public static boolean hasUserDefinedResources(
    SyntaxTreeNode script,
    String defaultProject,
    TableTypeResolver resolver) {
    // Linked sets keep names in discovery order; visited is handed to the scanner to track table
    // types it has already seen.
    Set<String> functions = new LinkedHashSet<String>();
    Set<SyntaxTreeNode> queries = new LinkedHashSet<SyntaxTreeNode>();
    Set<String> resources = new LinkedHashSet<String>();
    Set<TableTypeInfo> visited = new HashSet<TableTypeInfo>();
    FunctionsAndQueriesFinderScanner.findFunctionsAndQueries(
      script,
      functions,
      queries,
      resources,
      defaultProject,
      resolver,
      visited);
    // A transform UDTF counts as a user resource even when no resource name was found.
    return !resources.isEmpty() ||
      functions.contains("SELECT_TRANSFORM_OP_UDTF");
  }

  public static PreParseResult preParse(Statement stmt, String defaultProject, TableTypeResolver resolver, String needsRollBack,
                                        boolean enableResourceDetect) throws IOException {
    List<String> funcNames = new ArrayList<String>();
    boolean isJob = false;
    boolean requireLocal = false;
    Set<String> resources = new LinkedHashSet<String>();
    // Count statements keep every default: not a job, not local, no functions.
    if (stmt instanceof CountTableStatement) {
    } else if (stmt instanceof AnalyzeStatement) {
      isJob = true;
    } else if (stmt instanceof ExstoreStatement) {
      isJob = true;
    } else if (stmt instanceof ReadStatement) {
      isJob = true;
      requireLocal = true;
    } else {
      Set<String> functions = new LinkedHashSet<String>();
      Set<SyntaxTreeNode> queries = new LinkedHashSet<SyntaxTreeNode>();

      // When detection is off, functions and resources stay empty, so the result lists no
      // functions and reports no resources.
      if (enableResourceDetect) {
        //find functions and queries
        Set<TableTypeInfo> visited = new HashSet<TableTypeInfo>();
        FunctionsAndQueriesFinderScanner.findFunctionsAndQueries(
          stmt,
          functions,
          queries,
          resources,
          defaultProject,
          resolver,
          visited);
      }
      // Names such as array, if, map, struct and uniontype are dropped from the reported function
      // list.
      for (String func : functions) {
        if (!"array".equals(func) &&
          !"if".equals(func) &&
          !"map".equals(func) &&
          !"struct".equals(func) &&
          !"uniontype".equals(func)) {
          funcNames.add(func);
        }
      }
      // A CreateTableStatement for which hasDataSource holds returns SYNC_DDL; otherwise it is
      // marked a job and falls through to the final result.
      if (isDDLStatement(stmt) || stmt instanceof DescribeStatement) {
        if (stmt instanceof CreateTableStatement) {
          CreateTableStatement createTable = (CreateTableStatement) stmt;
          if (hasDataSource(createTable)) {
            return genPreParseResult(funcNames, QueryPreParseType.SYNC_DDL, !resources.isEmpty());
          } else {
            isJob = true;
          }
        } else if (stmt instanceof CreateViewStatement) {
          return genPreParseResult(funcNames, QueryPreParseType.SYNC, !resources.isEmpty());
        } else if (stmt instanceof ShowMetaStatement &&
                   ((ShowMetaStatement) stmt).type == ShowMetaStatement.Type.RECYCLEBIN) {
          return genPreParseResult(funcNames, QueryPreParseType.ASYNC_V1, !resources.isEmpty());
        } else {
          QueryPreParseType ddlQueryType = checkDDLTask(stmt, needsRollBack);
          return genPreParseResult(funcNames, ddlQueryType, !resources.isEmpty());
        }
      } else if (stmt instanceof TableVariableStatement) {
        // TableVariableStatement types other than LIST and DROP fall through with isJob false.
        if (((TableVariableStatement) stmt).getType() == TableVariableStatement.Type.LIST) {
          return genPreParseResult(funcNames, QueryPreParseType.SYNC_DDL, !resources.isEmpty());
        } else if (((TableVariableStatement) stmt).getType() == TableVariableStatement.Type.DROP) {
          return genPreParseResult(funcNames, QueryPreParseType.SYNC_EXECUTE_TASK, !resources.isEmpty());
        }
      } else if (stmt instanceof ShowCreateTableStatement) {
        return genPreParseResult(funcNames, QueryPreParseType.SYNC_DDL, !resources.isEmpty());
      } else if (stmt instanceof UndoStatement) {
        return genPreParseResult(funcNames, QueryPreParseType.ASYNC_V1, !resources.isEmpty());
      } else if (stmt instanceof PurgeStatement) {
        if(((PurgeStatement) stmt).isTemporary()){
          return genPreParseResult(funcNames, QueryPreParseType.SYNC_EXECUTE_TASK, !resources.isEmpty());
        }else {
          return genPreParseResult(funcNames, QueryPreParseType.ASYNC_V1, !resources.isEmpty());
        }
      } else if(stmt instanceof MsckRepairTableStatement) {
        return genPreParseResult(funcNames, QueryPreParseType.SYNC_EXECUTE_TASK, !resources.isEmpty());
      } else if (stmt instanceof ShowStatement || stmt instanceof StatisticStatement) {
        // Show and statistic statements always report no resources, even when some were detected.
        return genPreParseResult(funcNames, QueryPreParseType.SYNC, false);
      } else if (stmt instanceof ListStatement) {
        ListStatement listStmt = (ListStatement) stmt;
        // List types other than temporary output, projects and functions fall through to the final
        // result.
        if (listStmt.type == ListStatement.Type.TEMPORARY_OUTPUT) {
          return genPreParseResult(funcNames, QueryPreParseType.SYNC_EXECUTE_TASK, !resources.isEmpty());
        } else if(isListProjectsOrFunctions(listStmt)){
          return genPreParseResult(funcNames, QueryPreParseType.SYNC, !resources.isEmpty());
        }
      } else if (isDMLStatement(stmt)
          || stmt instanceof ExplainStatement
          || stmt instanceof CallStatement
          || stmt instanceof CreateModelStatement) {
        isJob = true;
      }

      // Reached only when no branch above returned; the result is local, not a job, and reports no
      // resources.
      if (stmt instanceof SetStatement) {
        return genPreParseResult(funcNames, false, false, true);
      }
    }
    // Final result for every path that did not return earlier.
    if (resources.isEmpty()){
      return genPreParseResult(funcNames,  isJob, false, requireLocal);
    } else {
      return genPreParseResult(funcNames, isJob, true, requireLocal);
    }
  }

  /**
   * && binds tighter than ||, so an AlterTablePartition joins the first group only when isDrop;
   * other partition changes reach the third branch, where needsRollBack null or "false" in any
   * case gives SYNC_DDL and any other value, e.g. "TRUE", gives SYNC.
   */
  public static QueryPreParseType checkDDLTask(Statement stmt, String needsRollBack){
    QueryPreParseType ret;
    if (stmt instanceof DropTableStatement
        || stmt instanceof DropViewStatement
        || stmt instanceof AlterTableRename
        || stmt instanceof AlterTableShards
        || stmt instanceof AlterTableEnableHub
        || stmt instanceof AlterTablePartition && ((AlterTablePartition) stmt).isDrop()
        || stmt instanceof PurgeStatement
        || stmt instanceof UndoStatement
        || stmt instanceof RedoStatement
        || stmt instanceof AlterPartitionRename
        || stmt instanceof TruncateTableStatement) {
      ret = QueryPreParseType.ASYNC_V1;
    } else if (stmt instanceof AlterTableChangeOwner
               || stmt instanceof AlterViewChangeOwner
               || stmt instanceof CreateTableLikeStatement
               || stmt instanceof AuthorizationStatement) {
      ret = QueryPreParseType.SYNC_DDL;
    } else if (stmt instanceof AlterTablePartition) {
      if (needsRollBack == null || needsRollBack.equalsIgnoreCase("false")) {
        ret = QueryPreParseType.SYNC_DDL;
      }
      else {
        ret = QueryPreParseType.SYNC;
      }
    }else {
      ret = QueryPreParseType.SYNC;
    }
    return ret;
  }

  public static boolean isDDLStatement(Statement stmt){
    return stmt.getCategory() == Statement.Category.DDL;
  }

  public static boolean hasDataSource(CreateTableStatement createTable){
    return createTable.getDataSource() == null;
  }

  public static boolean isListProjectsOrFunctions(ListStatement listStmt){
    return listStmt.type == ListStatement.Type.PROJECTS || listStmt.type == ListStatement.Type.FUNCTIONS;
  }

  public static boolean isDMLStatement(Statement stmt) {
    return stmt.getCategory() == Statement.Category.DML;
  }
}
