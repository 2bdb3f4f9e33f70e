/*
 * Rebuilds the scope chain of a subtree. Each node tagged with symbols gets a clone of its table,
 * whose outer scope is the nearest enclosing tagged scope, so the original tables stay untouched.
 */
package com.aliyun.odps.compiler;

class SymbolTableFixUp extends TreeScanner<Void, SymbolTable> {
	static void fix(SyntaxTreeNode t, SymbolTable outerScope) {
		new SymbolTableFixUp().scan(t, outerScope);
	}

	@Override
	protected Void scan(SyntaxTreeNode t, SymbolTable outerScope) {
		if (t != null) {
			SymbolTable curSymbolTable = symbols(t);
			if (curSymbolTable != null) {
				curSymbolTable = curSymbolTable.clone();
				curSymbolTable.outerScope = outerScope;
				setSymbols(t, curSymbolTable);
			} else {
				// Untagged nodes pass the enclosing scope down unchanged.
				curSymbolTable = outerScope;
			}
			super.scan(t, curSymbolTable);
		}

		return null;
	}

	private SymbolTable symbols(SyntaxTreeNode t) {
		return (SymbolTable) t.getTag("symbols");
	}

	private void setSymbols(SyntaxTreeNode t, SymbolTable symbols) {
		t.setTag("symbols", symbols);
	}
}
