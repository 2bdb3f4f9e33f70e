/*
 * Walks an operator tree and records, for each column, the source table columns it derives from
 * (col2Origins) and the function expressions that produce it (col2Exprs). Each visit override
 * calls super.visit first, so child operators are processed before their parent and operand
 * columns already have entries when the parent merges them. Table scans seed each column as its
 * own origin, and union, apply, window, aggregation and select operators merge the lineage of
 * their inputs or referenced columns into their output columns. Both maps are filled lazily: a
 * lookup of an unseen column creates and stores an empty set.
 */
package com.aliyun.odps.compiler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.aliyun.odps.compiler.lineage.SqlFunction;

public class ColumnLineage extends TreeScanner<Void, Void> {
  // column -> the source table columns it is derived from
  Map<ColumnKey, Set<ColumnKey>> col2Origins = new LinkedHashMap<ColumnKey, Set<ColumnKey>>();

  // column -> the function expressions that produce it
  Map<ColumnKey, Set<SqlFunction>> col2Exprs = new LinkedHashMap<ColumnKey, Set<SqlFunction>>();

  @Override
  public Void visit(TableScanOp t, Void p) {
    super.visit(t, p);
    for (ColumnInfo c : t.columns()) {
      Set<ColumnKey> origins = new LinkedHashSet<ColumnKey>();
      // A scanned column is its own origin; this is the base case that every later merge traces
      // back to.
      origins.add(c);
      // put replaces any set already stored for this column rather than merging into it.
      col2Origins.put(c, origins);
    }
    return null;
  }

  @Override
  public Void visit(UnionAllOp t, Void p) {
    super.visit(t, p);
    int numOfCols = t.columns().size();
    // Columns match by position: output column i takes the union of column i of every operand,
    // e.g. a union of (a,b) and (x,y) gives output 0 the lineage of a and x.
    for (int i = 0; i < numOfCols; i++) {
      for (DataOp operand : t.operands()) {
        assert operand.columns().size() == numOfCols;
        combineWith(t.columns().get(i), operand.columns().get(i));
      }
    }
    return null;
  }

  @Override
  public Void visit(ApplyOp t, Void p) {
    super.visit(t, p);
    // Origins are computed once for the whole function expression, and every output column of the
    // apply receives that same set.
    Set<ColumnKey> functionOrigin = origins(t.function);
    for (ColumnInfo c : t.outputColumns) {
      combineWith(c, functionOrigin);
      combineFuncWith(c, originsFunc(t.function));
    }
    return null;
  }

  @Override
  public Void visit(WindowOp t, Void p) {
    super.visit(t, p);
    int numOfWindows = t.windows.size();
    // windows and windowCols are parallel lists, so index i pairs a window expression with the
    // column it produces.
    assert numOfWindows == t.windowCols.size();
    for (int i = 0; i < numOfWindows; i++) {
      combineWith(t.windowCols.get(i), origins(t.windows.get(i).getArguments()));
      combineFuncWith(t.windowCols.get(i), originsFunc(t.windows.get(i).getArguments()));
    }
    return null;
  }

  @Override
  public Void visit(AggOp t, Void p) {
    super.visit(t, p);
    int numOfAggs = t.aggs.size();
    assert numOfAggs == t.aggCols.size();
    for (int i = 0; i < numOfAggs; i++) {
      combineWith(t.aggCols.get(i), origins(t.aggs.get(i)));
      combineFuncWith(t.aggCols.get(i), originsFunc(t.aggs.get(i)));
    }
    return null;
  }

  @Override
  public Void visit(SelectOp t, Void p) {
    super.visit(t, p);
    // The expression iterator advances in step with the output columns; if there are fewer
    // expressions than columns, next() throws NoSuchElementException.
    Iterator<ExpressionColumnSpec> colSpecIt = t.expressions().iterator();
    for (ColumnInfo c : t.columns) {
      Expression exp = colSpecIt.next().getExpression();
      Set<ColumnKey> columnOrigins = origins(exp);
      combineWith(c, columnOrigins);
      combineFuncWith(c, originsFunc(exp));
    }
    return null;
  }

  /**
   * origins(c) returns the set stored in the map, so adding to it updates the column's lineage in
   * place.
   */
  void combineWith(ColumnKey c, Set<ColumnKey> origins) {
    Set<ColumnKey> columnOrigins = origins(c);
    columnOrigins.addAll(origins);
  }

  /**
   * Merges both the table-column lineage and the function lineage of c2 into c1.
   */
  void combineWith(ColumnKey c1, ColumnKey c2) {
    combineWith(c1, origins(c2));
    combineFuncWith(c1, originsFunc(c2));
  }

  Set<ColumnKey> origins(ColumnKey c) {
    Set<ColumnKey> origins = this.col2Origins.get(c);
    if (origins == null) {
      origins = new LinkedHashSet<ColumnKey>();
      col2Origins.put(c, origins);
    }
    return origins;
  }

  /**
   * Gathers the origins of every column reference anywhere inside exp; an expression with only
   * literals yields an empty set.
   */
  Set<ColumnKey> origins(SyntaxTreeNode exp) {
    final Set<ColumnKey> colOrigins = new LinkedHashSet<ColumnKey>();
    exp.accept(new TreeScanner<Void, Set<ColumnKey>>() {
      @Override
      public Void visit(ColumnVariableFactor t, Set<ColumnKey> expOrigins) {
        final ColumnInfo colInfo = TreeExt.colRef(t);
        assert colInfo != null;
        // The referenced column's entry must already be filled, which the child-first visiting
        // order provides.
        expOrigins.addAll(origins(colInfo));
        return null;
      }
    }, colOrigins);
    return colOrigins;
  }

  // function lineage
  void combineFuncWith(ColumnKey c, Set<SqlFunction> call) {
    Set<SqlFunction> columnOrigins = originsFunc(c);
    columnOrigins.addAll(call);
  }

  Set<SqlFunction> originsFunc(ColumnKey c) {
    Set<SqlFunction> origins = this.col2Exprs.get(c);
    if (origins == null) {
      origins = new LinkedHashSet<SqlFunction>();
      col2Exprs.put(c, origins);
    }
    return origins;
  }

  /**
   * Builds one SqlFunction tree mirroring the expression and wraps it in a one-element set; if the
   * scan returns null, that set holds a single null element.
   */
  Set<SqlFunction> originsFunc(SyntaxTreeNode exp) {
    SqlFunction ret = new TreeScanner<SqlFunction, Void>() {
      @Override
      public SqlFunction visit(ColumnVariableFactor t, Void aVoid) {
        final ColumnInfo colInfo = TreeExt.colRef(t);
        assert colInfo != null;
        Set<SqlFunction> functionCalls = originsFunc(colInfo);
        // A column with no recorded function lineage is traced to its single table column and
        // rendered as a SqlFunction named project.table.column.
        if (functionCalls.isEmpty()) {
          Set<ColumnKey> origins = origins(colInfo);
          if (origins.isEmpty()) {
            return null;
          }
          assert origins.size() == 1;
          ColumnInfo org = (ColumnInfo)origins.iterator().next();
          assert org.from instanceof TableScanOp;
          TableScanOp from = (TableScanOp)org.from;
          return new SqlFunction(formColumnKey(from.project, from.tableName, org.uniqueName));
        }
        // When functions are recorded, only the first one in insertion order is used.
        return functionCalls.iterator().next();
      }

      @Override
      public SqlFunction visit(FunctionCall t, Void aVoid) {
        // Results are cached on the syntax node through TreeExt, so scanning the same node again
        // returns the same SqlFunction object.
        SqlFunction lineageFunction = TreeExt.getLineageFunction(t);
        if (lineageFunction != null) {
          return lineageFunction;
        }
        String projectName = t.getName().getProjectName() == null ? null : t.getName().getProjectName().name;
        SqlFunction sqlFunction = new SqlFunction(projectName, t.getName().getName().name);
        for (Expression argument : t.getArguments()) {
          sqlFunction.aurguments.add(super.scan(argument, aVoid));
        }
        TreeExt.setLineageFunction(t, sqlFunction);
        return sqlFunction;
      }

      @Override
      public SqlFunction visit(BinaryExpression t, Void aVoid) {
        SqlFunction lineageFunction = TreeExt.getLineageFunction(t);
        if (lineageFunction != null) {
          return lineageFunction;
        }
        // The operator's toString becomes the name, and the true flag distinguishes it from a
        // named function call.
        SqlFunction sqlFunction = new SqlFunction(null, t.getOperator().toString(), true);
        sqlFunction.aurguments.add(super.scan(t.getLHS(), aVoid));
        sqlFunction.aurguments.add(super.scan(t.getRHS(), aVoid));
        TreeExt.setLineageFunction(t, sqlFunction);
        return sqlFunction;
      }

      @Override
      public SqlFunction visit(UnaryExpression t, Void aVoid) {
        SqlFunction lineageFunction = TreeExt.getLineageFunction(t);
        if (lineageFunction != null) {
          return lineageFunction;
        }
        SqlFunction sqlFunction = new SqlFunction(null, t.getOperator().toString(), true);
        sqlFunction.aurguments.add(super.scan(t.getExpression(), aVoid));
        TreeExt.setLineageFunction(t, sqlFunction);
        return sqlFunction;
      }

      @Override
      public SqlFunction visit(IsNull t, Void aVoid) {
        SqlFunction lineageFunction = TreeExt.getLineageFunction(t);
        if (lineageFunction != null) {
          return lineageFunction;
        }
        // The negated flag selects between the two names, so IS NOT NULL and IS NULL give
        // different functions.
        SqlFunction sqlFunction = new SqlFunction(null, t.isNot() ? "ISNOTNULL" : "ISNULL");
        sqlFunction.aurguments.add(super.scan(t.getExpression(), aVoid));
        TreeExt.setLineageFunction(t, sqlFunction);
        return sqlFunction;
      }

      @Override
      public SqlFunction visit(CaseWhen t, Void aVoid) {
        SqlFunction lineageFunction = TreeExt.getLineageFunction(t);
        if (lineageFunction != null) {
          return lineageFunction;
        }
        // Argument order is value, all conditions, all results, then else: CASE x WHEN 1 THEN 'a'
        // WHEN 2 THEN 'b' ELSE 'c' gives [x, 1, 2, 'a', 'b', 'c'].
        SqlFunction sqlFunction = new SqlFunction(null, "CASEWHEN");
        sqlFunction.aurguments.add(super.scan(t.getValueExp(), aVoid));
        for (Expression condition : t.getConditions()) {
          sqlFunction.aurguments.add(super.scan(condition, aVoid));
        }
        for (Expression r : t.getResults()) {
          sqlFunction.aurguments.add(super.scan(r, aVoid));
        }
        sqlFunction.aurguments.add(super.scan(t.getElseResult(), aVoid));
        TreeExt.setLineageFunction(t, sqlFunction);
        return sqlFunction;
      }

      @Override
      public SqlFunction visit(Literal t, Void aVoid) {
        // Literals are wrapped directly and are not cached on the node.
        return new SqlFunction(t);
      }
    }.scan(exp, null);
    return new LinkedHashSet<SqlFunction>(Arrays.asList(ret));
  }

  /**
   * Null parts are skipped with their dot: ("p","t","c") gives "p.t.c", and (null,"t","c") gives
   * "t.c".
   */
  static String formColumnKey(String projectName, String tableName, String colName) {
    StringBuilder ret = new StringBuilder();
    if (projectName != null) {
      ret.append(projectName).append(".");
    }
    if (tableName != null) {
      ret.append(tableName).append(".");
    }
    ret.append(colName);
    return ret.toString();
  }

}
