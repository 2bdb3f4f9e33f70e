/*
 * Tree pass that looks at each expression statement whose expression is a table expression and
 * gives its duplicate output column names distinct lowercase names. Call fixup with the root node,
 * and the scanner walks the tree. When a collision is found, the statement's expression is
 * replaced by the calibrator's result against the renamed column types.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DupNameFixup extends TreeScanner<Void, Void> {
  private CompilerContext context;

  private DupNameFixup(CompilerContext context) {
    this.context = context;
  }

  static void fixup(CompilerContext context, SyntaxTreeNode sc) {
    sc.accept(new DupNameFixup(context), null);
  }

  @Override
  public Void visit(ExpressionStatement t, Void v) {
    if (t.getExpression() instanceof TableExpression) {
      TableType columnTypes = TreeExt.tableType(t.getExpression());
      if (columnTypes == TableType.EMPTY || columnTypes == TableType.Err) {
        return null;
      }
      List<ColumnType> columns = new ArrayList<>();
      Set<String> names = new HashSet<>();

      boolean hasDuplicate = false;
      for (ColumnType columnType : columnTypes) {
        String name = columnType.getName().toLowerCase();
        int i = 1;
        // Names are compared in lowercase, so A and a clash. A clash retries with suffix 2, 3 and
        // so on until the name is unused. For example, columns a, A, a become a, a2, a3.
        while (!names.add(name)) {
          hasDuplicate = true;
          name = columnType.getName().toLowerCase() + (++i);
        }
        columns.add(new ColumnType(null, name, columnType.type, columnType.isNullable()));
      }

      // If nothing collided, the expression is left as it is, so the column names keep their
      // original case.
      if (hasDuplicate) {
        InsertDataSourceCalibrator calibrator = new InsertDataSourceCalibrator();
        calibrator.initialize(context);
        t.setExpression(calibrator.calibrate((TableExpression) t.getExpression(),
                                             new TableType(columns)));
      }
    }
    return null;
  }
}
