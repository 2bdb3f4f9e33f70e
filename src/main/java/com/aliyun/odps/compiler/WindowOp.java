/*
 * Table operator that places one computed column per window function call ahead of the columns of
 * its single input. The constructor pairs each call with a name from windowNames in the same
 * order. For each pair it creates a ColumnInfo owned by this operator, with indexes 0, 1, … and
 * the type reported by TreeExt.type for that call. It then resolves columns against the operand,
 * and finally appends the operand's columns after the window columns.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WindowOp extends UnaryTableOp {
    SyntaxTreeNodeList<WindowFunctionCall> windows;

    /**
     * Holds only the window columns, in the same order as windows; toString prints each call next
     * to its column.
     */
    List<ColumnInfo> windowCols;

    List<ColumnInfo> columns;

    WindowOp(ParseTreeInfo pt, DataOp operand,
             SyntaxTreeNodeList<WindowFunctionCall> windows, List<String> windowNames) {
        super(pt, operand);
        assert windows.size() == windowNames.size();
        this.windows = windows;
        this.windowCols = new ArrayList<>(windows.size());
        // Sized for the full output: the window columns followed by every operand column.
        this.columns = new ArrayList<>(windows.size() + operand.columns().size());

        // index counts window columns only, so the first window column is 0 even though operand
        // columns are added to columns later.
        int index = 0;
        Iterator<String> nameIt = windowNames.iterator();
        for (WindowFunctionCall window : windows) {
            String windowName = nameIt.next();
            ColumnInfo col = new ColumnInfo(this, index, windowName, TreeExt.type(window));
            columns.add(col);
            windowCols.add(col);
            index++;
        }

        // Called after all window columns exist but before the operand's columns are appended to
        // columns.
        resolveColumns(operand, windows);

        this.columns.addAll(operand.columns());
    }

    @Override
    public List<ColumnInfo> columns() {
        return columns;
    }

    @Override
    public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        buf.append("WINDOW ");
        // For two calls this prints WINDOW call0 col0,call1 col1-> followed by the operand's own
        // text.
        for (int i =0; i < windows.size(); i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append(windows.get(i)).append(' ').append(windowCols.get(i));
        }
        buf.append("->");
        return getOperand().toString(buf);
    }
}
