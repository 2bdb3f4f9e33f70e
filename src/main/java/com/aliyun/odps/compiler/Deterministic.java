/*
 * Marks, per data operator, the output columns whose values may differ between runs. Each visit
 * first scans the operator's inputs, then calls test to look for a nondeterministic input column
 * or function in the operator's expression. When one is found, the corresponding output columns
 * are added. Limits and table sinks instead use the sort-stable and float/string column maps the
 * caller supplies.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collects the columns whose values may be nondeterministic.
 */
class Deterministic extends ColumnAnalysisScanner {
	/**
	 * Per operator, the columns a sort made stable; looked up for a limit's operand.
	 */
	Map<DataOp, Set<ColumnKey>> op2SortStableCols;
	/**
	 * Per table sink, the float and string columns to mark.
	 */
	Map<DataOp, Set<ColumnKey>> op2FloatStringCols;

	Deterministic(Map<DataOp, Set<ColumnKey>> op2SortStableCols,
				  Map<DataOp, Set<ColumnKey>> op2FloatStringCols) {
		this.op2SortStableCols = op2SortStableCols;
		this.op2FloatStringCols = op2FloatStringCols;
	}

	@Override
	public Void visit(JoinOp t, Void p) {
		// Visiting the inputs first makes their nondeterministic columns known before testing this
		// operator.
		super.visit(t, p);
		if (t.getCondition() != null) {
			// A nondeterministic join condition changes which rows match, so every output column
			// is marked.
			if (test(t.getCondition(), t)) {
				for (ColumnInfo c : t.columns()) {
					add(t, c);
				}
			}
		}
		return null;
	}

	@Override
	public Void visit(ApplyOp t, Void p) {
		super.visit(t, p);
		if (test(t.function, t)) {
			for (ColumnInfo c : t.outputColumns) {
				add(t, c);
			}
		}
		return null;
	}

	@Override
	public Void visit(WindowOp t, Void p) {
		super.visit(t, p);
		int numOfWindows = t.windows.size();
		// windows and windowCols are parallel lists: window i produces column i.
		assert numOfWindows == t.windowCols.size();
		for (int i = 0; i < numOfWindows; ++i) {
			if (test(t.windows.get(i), t)) {
				add(t, t.windowCols.get(i));
			}
		}
		return null;
	}

	@Override
	public Void visit(AggOp t, Void p) {
		super.visit(t, p);
		int numOfAggs = t.aggs.size();
		assert numOfAggs == t.aggCols.size();
		for (int i = 0; i < numOfAggs; ++i) {
			if (test(t.aggs.get(i), t)) {
				add(t, t.aggCols.get(i));
			}
		}
		return null;
	}

	@Override
	public Void visit(SelectOp t, Void p) {
		super.visit(t, p);
		Iterator<ExpressionColumnSpec> colSpecIt = t.expressions().iterator();
		// Columns and expressions are walked in step, so the i-th column is tested against the
		// i-th expression.
		for (ColumnInfo c : t.columns) {
			if (test(colSpecIt.next(), t)) {
				add(t, c);
			}
		}
		return null;
	}

	@Override
	public Void visit(FilterOp t, Void p) {
		super.visit(t, p);
		if (test(t.getCondition(), t)) {
			for (ColumnInfo c : t.columns()) {
				add(t, c);
			}
		}
		return null;
	}

	@Override
	public Void visit(LimitOp t, Void p) {
		super.visit(t, p);
		// below a limit over sort stable columns, the other columns are nondeterministic
		Set<ColumnKey> sortStableCols = op2SortStableCols.get(t.getOperand());
		// With no sort-stable columns recorded for the operand, nothing is marked here.
		if (sortStableCols != null && !sortStableCols.isEmpty()) {
			for (ColumnInfo c : t.columns()) {
				if (!sortStableCols.contains(c)) {
					add(t, c);
				}
			}
		}
		return null;
	}

	// add float and string columns in TableSinkOp to nondeterministic cols.
	@Override
	public Void visit(TableSinkOp t, Void p) {
		super.visit(t, p);
		Set<ColumnKey> floatStringCols = op2FloatStringCols.get(t);
		if (floatStringCols != null && !floatStringCols.isEmpty()) {
			for (ColumnKey c : floatStringCols) {
				add(t, c);
			}
		}
		return null;
	}

	@Override
	boolean union(boolean l, boolean r) {
		return l || r;
	}

	@Override
	boolean test(final SyntaxTreeNode exp, final DataOp currentOp) {
		// input gives the nondeterministic columns flowing into currentOp.
		final Set<ColumnKey> nondeterministicCols = input(currentOp);
		// A one-element array lets the anonymous scanner set the result.
		final boolean[] nondeterministic = new boolean[1];
		exp.accept(new TreeScanner<Void, Void>() {
			@Override
			public Void visit(ColumnVariableFactor t, Void v) {
				super.visit(t, v);
				ColumnInfo c = TreeExt.colRef(t);
				assert(c != null);
				if (nondeterministicCols.contains(c)) {
					nondeterministic[0] = true;
				}
				return null;
			}
			@Override
			public Void visit(WindowFunctionCall t, Void v) {
				// Besides nondeterministic targets, row_number, lead and lag, and count or sum
				// with a window ORDER BY, are treated as nondeterministic; arguments are scanned
				// only when none of these apply.
				String name = t.getName().getName().name();
				if (!TreeExt.sig(t).getTarget().isDeterministic()) {
					nondeterministic[0] = true;
				} else if (name.equalsIgnoreCase("row_number") ||
					name.equalsIgnoreCase("lead") ||
					name.equalsIgnoreCase("lag")) {
					nondeterministic[0] = true;
				}
				else if((name.equalsIgnoreCase("count") ||
					name.equalsIgnoreCase("sum"))
					&& t.getWindowSpec().getOrderBy() != null) {
					nondeterministic[0] = true;
				}
				if (!nondeterministic[0]) {
					super.visit(t, v);
				}
				return null;
			}

			@Override
			public Void visit(FunctionCall t, Void v) {
				Function target = TreeExt.sig(t).getTarget();
				if (!SortStability.isDeterministic(target)) {
					nondeterministic[0] = true;
					return null;
				}
				// A user function call tagged resourceChanged with the string true is treated as
				// nondeterministic.
				if (!target.isBuiltIn()) {
					String resChangeStr = (String)(t.getTag("resourceChanged"));
					if (resChangeStr != null && resChangeStr.equals("true")) {
						nondeterministic[0] = true;
						return null;
					}
				}
				super.visit(t, v);
				return null;
			}

			@Override
			public Void scan(SyntaxTreeNode t, Void v) {
				if (t == null) {
					return null;
				}
				// Stops descending once the answer is known.
				if (nondeterministic[0]) {
					return null;
				}
				super.scan(t, v);
				return null;
			}
		}, null);
		return nondeterministic[0];
	}
}
