/*
 * Syntax node for DROP MATERIALIZED VIEW with an optional existence check.
 */
package com.aliyun.odps.compiler;

public final class DropMaterializedViewStatement extends DropStatement {

	public DropMaterializedViewStatement(ParseTreeInfo pt, QualifiedName name, boolean checkExists) {
		// The fifth argument is the purge flag, fixed at false.
		super(pt, "MATERIALIZED VIEW", name, checkExists, false);
	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}
}
