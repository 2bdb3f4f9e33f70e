/*
 * Builds the union-all data-flow operator over two inputs with equal column counts, creating its
 * own output columns copied from the left input. Visitors and printing dispatch on this operator
 * directly.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * UnionAllOp 表示两个集合求并
 */
public class UnionAllOp extends BinaryTableOp {

    List<ColumnInfo> columns;

    /**
     * @param pt 解析树信息
     * @param lhs  左端数据流
     * @param rhs  右端数据流
     */
    UnionAllOp(ParseTreeInfo pt, DataOp lhs, DataOp rhs) {
        super(pt, lhs, rhs);
        
        int numOfCols = lhs.columns().size();
        assert numOfCols == rhs.columns().size();

        columns = new ArrayList<ColumnInfo>(numOfCols);
        
        int index = 0;
        for (ColumnInfo c : lhs.columns()) {
            // Each output column is owned by this op and numbered 0, 1, 2 in left-input order,
            // taking name, unique name and type from the left side only.
            ColumnInfo col = new ColumnInfo(this, index++, c.name, c.uniqueName, c.type);
            columns.add(col);            
        }
    }

    @Override public List<ColumnInfo> columns(){
        return columns;
    }

    @Override public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override public <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override public StringBuilder toString(StringBuilder buf) {
        buf.append('(');
        lhs.toString(buf).append(") UNION ALL (");
        return rhs.toString(buf).append(')');
    }
}
