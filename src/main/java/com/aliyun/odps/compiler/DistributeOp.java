/*
 * Data operator that redistributes its operand's rows by a list of expressions; it binds those
 * expressions against the operand and keeps the operand's columns.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class DistributeOp extends UnaryTableOp {

	SyntaxTreeNodeList<Expression> distributeByList;
	List<ColumnInfo> columns;

	DistributeOp(ParseTreeInfo pt, DataOp operand, SyntaxTreeNodeList<Expression> distributeByList) {
		super(pt, operand);
		this.distributeByList = distributeByList;
		resolveColumns(operand, distributeByList);
		// Distribution does not change the schema, so the output columns are a copy of the
		// operand's.
		columns = new ArrayList<ColumnInfo>(operand.columns());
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
		buf.append("DISTRIBUTE ");
		// For example, keys a and b over operand X render as DISTRIBUTE a,b<- followed by X's
		// text.
		appendList(buf, distributeByList, ",").append("<-");
		return getOperand().toString(buf);
	}
}
