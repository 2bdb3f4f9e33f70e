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
		// Hashes the name with case folded per character, matching how equals ignores case.
		int h = 0;
		for (int i = 0; i < symbol.name.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(symbol.name.charAt(i)));
		}
		return 31 * symbol.symbolTable.hashCode() + h;
	}
}
