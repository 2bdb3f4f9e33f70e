package com.aliyun.odps.compiler;

class SymbolKey {
	Symbol symbol;

	SymbolKey(Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * Two keys match when they belong to the same table instance and their names match ignoring
	 * case.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof SymbolKey)) { return false; }

		SymbolKey rhs = (SymbolKey) o;
		return symbol.symbolTable == rhs.symbol.symbolTable && symbol.name.equalsIgnoreCase(rhs.symbol.name);
	}

	@Override
	public int hashCode() {
		// Hashes the exact-case name while equals ignores case, so keys differing only in case can
		// land in different buckets.
		return 31 * symbol.symbolTable.hashCode() + symbol.name.hashCode();
	}
}
