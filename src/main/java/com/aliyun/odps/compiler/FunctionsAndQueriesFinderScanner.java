/*
 * Walks a statement tree and fills caller-owned sets with function names, query nodes and resource
 * names. Function names are lowercased and prefixed with "project:" when qualified; query nodes
 * are each Select and each unnamed ValuesTable. Table references are resolved through the
 * TableTypeResolver. A virtual view is expanded by rescanning its stored query with the same sets,
 * and any other table contributes the resources listed in its SerDe info. CREATE VIEW, DROP VIEW
 * and project switches update the resolver and the default project as they are met, so statement
 * order decides how later references resolve. The visited set is shared across nested expansions
 * to stop a view from expanding inside itself.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FunctionsAndQueriesFinderScanner extends TreeScanner<Void, Void> {

  private final String project;
  private final Set<String> functions;
  private final Set<SyntaxTreeNode> queries;
  private final TableTypeResolver resolver;
  /**
   * Starts as the constructor's project and is replaced by each SwitchProjectStatement.
   * Unqualified names and nested view scans use its current value.
   */
  private String defaultProject;
  private Set<TableTypeInfo> visited;
  private final Set<String> resources;

  /**
   * Strips backticks from a function name, handling an optional project prefix.
   */
  private static String unescapeFuncIdentifier(String val) {
    if (val == null) {
      return null;
    }
    // Splits at the first colon only and unescapes each side separately, so "`p`:`f`" becomes
    // "p:f". Without a colon, the whole value is unescaped.
    int k = val.indexOf(':');
    if (k == -1) {
      return unescapeIdentifier(val);
    }
    String dbName = val.substring(0, k);
    String funcName = val.substring(k + 1, val.length());
    dbName = unescapeIdentifier(dbName);
    funcName = unescapeIdentifier(funcName);
    return dbName + ':' + funcName;
  }

  /**
   * Strips backticks from input.
   */
  private static String unescapeIdentifier(String val) {
    if (val == null) {
      return null;
    }
    // Strip backtick
    if (val.charAt(0) == '`' && val.charAt(val.length() - 1) == '`') {
      // Backticks are removed only when both the first and the last character are backticks; a
      // value with just one is returned as is.
      val = val.substring(1, val.length() - 1);
    }
    return val;
  }

  public FunctionsAndQueriesFinderScanner(String project, Set<String> functions,
                                          Set<SyntaxTreeNode> queries, Set<String> resources,
                                          TableTypeResolver resolver,
                                          Set<TableTypeInfo> visited) {
    this.project = project;
    this.functions = functions;
    this.queries = queries;
    this.resources = resources;
    this.resolver = resolver;
    defaultProject = project;
    this.visited = visited;
  }

  /**
   * Find function instances in this subtree.
   * scan to find funciton instances (only for builtin functions) and queries (for views).
   *
   * @param stmt statement to scan
   * @param functions function names found
   * @param queries queries found
   */
  public static void findFunctionsAndQueries(
      SyntaxTreeNode stmt, Set<String> functions, Set<SyntaxTreeNode> queries,
      Set<String> resources, String project, TableTypeResolver resolver, Set<TableTypeInfo> visited) {
    // Each call builds a fresh scanner, so a nested view scan starts from the project passed in
    // rather than from the outer scanner's state.
    new FunctionsAndQueriesFinderScanner(project, functions, queries, resources,
     resolver, visited).scan(stmt, null);
  }

  @Override
  public Void visit(FunctionCall t, Void v) {
    // Arguments are scanned first. When TreeExt.def finds a definition for the call, that
    // definition is scanned instead of recording a name, so only calls without one end up in the
    // function set.
    super.visit(t, v);
    FunctionDefinition def = TreeExt.def(t);
    if (def != null) {
      scan(def, v);
    } else {
      QualifiedName qName = t.getName();
      String name = qName.getName().name();
      if (qName.getProjectName() != null) {
        name = qName.getProjectName().toString() + ':' + name;
      }
      String funName = FunctionsAndQueriesFinderScanner.unescapeFuncIdentifier(name);
      // Lowercasing makes calls that differ only in case share one entry.
      functions.add(funName.toLowerCase());
    }
    return null;
  }

  @Override
  public Void visit(WindowFunctionCall t, Void v) {
    // Window calls are always recorded by name; no definition lookup is done for them.
    super.visit(t, v);
    QualifiedName qName = t.getName();
    String name = qName.getName().name();
    if (qName.getProjectName() != null) {
      name = qName.getProjectName().toString() + ':' + name;
    }
    String funName = FunctionsAndQueriesFinderScanner.unescapeFuncIdentifier(name);
    functions.add(funName.toLowerCase());
    return null;
  }

  @Override
  public Void visit(Select t, Void v) {
    super.visit(t, v);
    // Children are scanned first, so nested queries are reached before the enclosing Select.
    queries.add(t);
    return null;
  }

  @Override
  public Void visit(ValuesTable t, Void v) {
    super.visit(t, v);
    // A ValuesTable that carries a table name is not counted as a query.
    if (t.getTableName() == null) {
      queries.add(t);
    }
    return null;
  }

  /**
   * Compares input format, output format and serialization library with null-tolerant equality.
   * Both descriptors must have non-null SerDe info.
   */
  private boolean tableFormatEquals(StorageDescriptor sd1, StorageDescriptor sd2) {
    return Objects.equals(sd1.getInputFormat(), sd2.getInputFormat()) &&
           Objects.equals(sd1.getOutputFormat(), sd2.getOutputFormat()) &&
           Objects.equals(sd1.getSerDeInfo().getSerializationLib(),
                          sd2.getSerDeInfo().getSerializationLib());
  }

  @Override
  public Void visit(TableNameRef t, Void v) {
    super.visit(t, v);
    // The project comes from the name's qualifier, falling back to the current default project. A
    // table the resolver cannot find (null) adds nothing.
    TableTypeInfo tableTypeInfo = resolver.resolve(
      getProject(t.getName()), t.getName().getName().name());
    if (tableTypeInfo != null) {
      if (tableTypeInfo.isVirtualView()) {
        // The visited set guards against recursive view definitions; an entry is removed in the
        // finally block only by the expansion that added it, so the same view can still be
        // expanded again along another path.
        if (visited.add(tableTypeInfo)) {
          try {
            // The nested scan gets the current default project, so unqualified names inside the
            // view resolve against the project in effect at the reference.
            FunctionsAndQueriesFinderScanner.findFunctionsAndQueries(
                tableTypeInfo.getViewQuery(), functions, queries, resources, defaultProject, resolver, visited);
          } finally {
            visited.remove(tableTypeInfo);
          }
        }
      } else {
        Table table = tableTypeInfo.table;
        // resources is null when table is not a Hive table
        if (table.getStorageDescriptor() != null
            && table.getStorageDescriptor().getSerDeInfo() != null) {
          StorageDescriptor sd = table.getStorageDescriptor();
          SerDeInfo serDeInfo = sd.getSerDeInfo();

          List<ResourceReference> resRefs = serDeInfo.getResources();
          if (resRefs != null) {
            for (ResourceReference res : resRefs) {
              // Each resource is recorded as project, "/resource/", then name; for example,
              // project p and name r.jar give "p/resource/r.jar".
              resources.add(res.getProject() + "/resource/" + res.getName());
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public Void visit(SelectTransformColumnSpec t, Void aVoid) {
    //resources, functions for TRANSFORM
    if (t.getResources() != null) {
      for (StringLiteral resource : t.getResources()) {
        resources.add(resource.value());
      }
    }
    functions.add("SELECT_TRANSFORM_OP_UDTF");

    if (t.getWriter() != null || t.getReader() != null
        || t.getWriterFormat() != null || t.getReaderFormat() != null) {
      // Setting any of the writer, reader or their formats adds the bridge jar as an extra
      // resource.
      resources.add("odps-hive-bridge.jar");
    }

    return null;
  }

  @Override
  public Void visit(CreateViewStatement t, Void v) {
    QualifiedName name = t.getName().getName();
    // With replace set, the old entry is removed first. Otherwise putIfAbsent keeps any existing
    // entry, and the new query is not used for later lookups.
    if (t.replace) {
      resolver.remove(getProject(name), name.getName().name());
    }
    TableTypeInfo tableTypeInfo = new TableTypeInfo(TableType.EMPTY);
    tableTypeInfo.setViewQuery(t.getQuery());
    resolver.putIfAbsent(getProject(name), name.getName().name(), tableTypeInfo);
    // The statement's children are then scanned by the base visitor.
    return super.visit(t, v);
  }

  private String getProject(QualifiedName name) {
    Identifier projectName = name.getProjectName();
    if (projectName == null) {
      return defaultProject;
    } else {
      return projectName.name();
    }
  }

  @Override
  public Void visit(DropViewStatement dropViewStatement, Void aVoid) {
    // Once the entry is removed, later references to this view in the same tree no longer resolve
    // to it.
    resolver.remove(getProject(dropViewStatement.getName()), dropViewStatement.getName().getName().name());
    return super.visit(dropViewStatement, aVoid);
  }

  @Override
  public Void visit(SwitchProjectStatement switchProjectStatement, Void v) {
    // The default project is set before the children are scanned, so the change applies to
    // everything this scanner visits afterwards.
    this.defaultProject = switchProjectStatement.getProject().name;
    return super.visit(switchProjectStatement, v);
  }
}
