/*
 * Syntax node for DROP FUNCTION with an optional existence check.
 */
package com.aliyun.odps.compiler;

public final class DropFunctionStatement extends DropStatement {

	public DropFunctionStatement(ParseTreeInfo pt, QualifiedName name, boolean checkExists) {
		// The fifth argument is the purge flag, fixed at false.
		super(pt, "FUNCTION", name, checkExists, false);
	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}
}
