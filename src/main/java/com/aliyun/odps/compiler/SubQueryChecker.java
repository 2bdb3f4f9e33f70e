/*
 * Reports diagnostics about correlated subqueries and offers a separate test for whether an
 * expression can drive partition pruning. check scans the whole script, and each EXISTS or IN
 * subquery is examined after its children. Under EXISTS, a correlated SELECT that aggregates
 * implicitly draws a warning. Under IN, a correlated SELECT with a LIMIT draws an error.
 * Diagnostics are forwarded to the TypeChecker given to the constructor.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Table;

import java.util.List;

public class SubQueryChecker {
	private TypeChecker typeChecker;

	SubQueryChecker(TypeChecker typeChecker) {
		this.typeChecker = typeChecker;
	}

	public void check(Script script) {
		new TreeScanner<Void, Void>() {
			@Override
			public Void visit(ExistsExpression t, Void v) {
				// Children are visited first, so nested subqueries are checked before the
				// enclosing one.
				super.visit(t, v);
				SubQueryChecker.this.checkExists(t);
				return null;
			}

			@Override
			public Void visit(InSubQuery t, Void v) {
				super.visit(t, v);
				SubQueryChecker.this.checkInSubQuery(t);
				return null;
			}

		}.scan(script, null);
	}

	private void checkExists(ExistsExpression t) {
		TableExpression query = t.getSubQuery().getQuery();
		// Uncorrelated subqueries and queries that are not a Select pass without any diagnostic.
		if (!isCorrelated(query)) {
			return;
		}
		if (!(query instanceof Select)) {
			return;
		}
		Select select = (Select)query;
		if (isImplicitAggregation(select)) {
			warning(t, "exists.implicit.agg");
		}
	}

	private void checkInSubQuery(InSubQuery t) {
		TableExpression query = t.getSubQuery().getQuery();
		if (!isCorrelated(query)) {
			return;
		}
		if (!(query instanceof Select)) {
			return;
		}
		Select select = (Select)query;
		// Only a correlated SELECT whose post-select clause carries a LIMIT is rejected.
		if (!(select.getPostSelect() != null && select.getPostSelect().getLimit() != null)) return;
		error(t, "in.subquery.invalid.correlated");
	}

	static boolean isImplicitAggregation(Select select) {
		return TypeChecker.isImplicitAggregation(select);
	}

	/**
	 * Scans the query and stops at the first expression that TreeExt.isSubQueryJoinKey accepts.
	 * Once the one-element flag array is set, every later scan call returns at once.
	 */
	private static boolean isCorrelated(TableExpression t) {
		final boolean[] correlated = new boolean[1];
		new TreeNoSubQueryScanner<Void, Void>() {
			@Override
			public Void scan(SyntaxTreeNode t, Void v) {
				if (t == null || correlated[0]) {
					return null;
				}

				if (!(t instanceof Expression && TreeExt.isSubQueryJoinKey((Expression) t))) {
					return super.scan(t, v);
				}

				correlated[0] = true;
				return null;
			}
		}.scan(t, null);

		return correlated[0];
	}

	/**
	 * Starts true and is cleared when a column resolves to a table with no partition columns, when
	 * a column is a non-partition column of a partitioned table, or when any called function is
	 * non-deterministic. Partition names are compared ignoring case. Columns with no declaration,
	 * or from a virtual view, leave the result unchanged. Example: with partition column ds, ds =
	 * '1' stays true, while ds = '1' AND id = 2 becomes false.
	 */
	static boolean isPartitionPruningCandidate(Expression exp) {
		final boolean[] result = new boolean[1];

		result[0] = true;
		exp.accept(new TreeNoSubQueryScanner<Void, Void>() {
			@Override
			public Void visit(ColumnVariableFactor t, Void v) {
				super.visit(t, v);
				SyntaxTreeNode decl = TreeExt.decl(t.getName());
				if (decl == null) {
					return null;
				} else if (decl instanceof TableNameRef) {
					Table table = TreeExt.table((TableNameRef)decl);
					if (table.isVirtualView()) return null;
					List<Column> partitionCols = table.getSchema().getPartitionColumns();
					if (partitionCols != null && !partitionCols.isEmpty()) {
						boolean isPartitionCol = false;
						for (Column c : partitionCols) {
							if (c.getName().equalsIgnoreCase(t.getName().name())) {
								isPartitionCol = true;
								break;
							}
						}
						if (!isPartitionCol) {
							result[0] = false;
						}
						return null;
					} else {
						result[0] = false;
						return null;
					}
				} else {
					// Declarations of any other kind are scanned with this same visitor, so the
					// column references inside them are tested too.
					decl.accept(this, null);
				}
				return null;
			}

			@Override
			public Void visit(FunctionCall t, Void v) {
				super.visit(t, v);
				if (!TreeExt.sig(t).getTarget().isDeterministic()) {
					result[0] = false;
				}
				return null;
			}
		}, null);

		return result[0];
	}

	/**
	 * Both helpers forward the node, message key and parameters unchanged to the TypeChecker.
	 */
	void error(SyntaxTreeNode t, String key, Object... params) {
		typeChecker.error(t, key, params);
	}

	void warning(SyntaxTreeNode t, String key, Object... params) {
		typeChecker.warning(t, key, params);
	}
}
