/*
 * Case-insensitive scope of symbols linked to an enclosing scope. Keys are stored lower-cased,
 * lookups walk outward until a match, and inserts touch only the current scope. Each table takes
 * its id from a static counter.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;

import java.util.LinkedHashMap;
import java.util.Map;

public class SymbolTable implements Cloneable {
	static int curSerialNo = 0;

	SymbolTable outerScope;
	int id;

	Map<String, Symbol> table = new LinkedHashMap<>();

	SymbolTable(SymbolTable outerScope) {
		this.outerScope = outerScope;
		this.id = curSerialNo++;
	}

	/**
	 * Inner scopes shadow outer ones: if both this table and its outer scope hold x, looking up X
	 * returns this table's entry.
	 */
	Symbol get(String key) {
		for (SymbolTable symbolTable = this; symbolTable != null; symbolTable = symbolTable.outerScope) {
			Symbol entry = symbolTable.table.get(key.toLowerCase());
			if (entry != null) {
				return entry;
			}
		}

		return null;
	}

	Type getType(String key) {
		Symbol entry = get(key);
		if (entry == null) {
			return null;
		}

		return entry.type;
	}

	<T> T getValue(String key) {
		Symbol entry = get(key);
		if (entry == null) {
			return null;
		}

		return (T) entry.value;
	}

	Symbol get(Variable key) {
		return get(key.name);
	}

	Symbol putIfAbsent(Variable variable) {
		Symbol symbol = new Symbol();
		symbol.name = variable.name;
		symbol.decl = variable;
		symbol.type = TreeExt.type(variable);
		symbol.isConstant = variable.isConstant;
		symbol.complexity = TreeExt.variableComplexity(variable);
		symbol.value = TreeExt.value(variable);
		return putIfAbsent(symbol);
	}

	/**
	 * Returns null when the symbol was inserted, or the existing entry when the name is already
	 * taken in this scope. Either way, the argument's symbolTable is set to this table.
	 */
	Symbol putIfAbsent(Symbol symbol) {
		String name = symbol.name.toLowerCase();
		symbol.symbolTable = this;
		Symbol old = table.get(name);
		if (old == null) {
			table.put(name, symbol);
			return null;
		}
		return old;
	}

	<T> void putValue(String name, T value) {
		// Updates the nearest visible entry, which may live in an outer scope, so the name must
		// already be declared.
		Symbol entry = get(name);
		assert entry != null;
		entry.value = value;
	}

	/**
	 * The copy keeps the same outer scope but takes a new id, and its cloned symbols point back at
	 * the copy.
	 */
	@Override
	public SymbolTable clone() {
		SymbolTable ret = new SymbolTable(outerScope);
		for (Symbol entry : table.values()) {
			Symbol s = entry.clone();
			s.symbolTable = ret;
			ret.table.put(s.name.toLowerCase(), s);
		}
		return ret;
	}

	public Map<String, Symbol> getTable() {
		return table;
	}
}
