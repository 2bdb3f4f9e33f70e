/*
 * Holds one declared name in a SymbolTable, with its type, value, complexity, constant flag and
 * owning table. clone is a shallow copy, so the copy shares decl, type and value.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;

public class Symbol implements Cloneable {
	SymbolTable symbolTable;
	int id;
	String name;
	Variable decl;
	Type type;
	Object value;
	int complexity;
	boolean isConstant;

	@Override
	public Symbol clone() {
		Symbol copy = null;
		try {
			copy = (Symbol) super.clone();
		} catch (CloneNotSupportedException ignored) {
		}

		return copy;
	}

	public Type getType() {
		return type;
	}

	public Variable getDecl() {
		return this.decl;
	}

	public String getName() {
		return this.name;
	}
}
