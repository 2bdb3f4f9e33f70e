/*
 * Statement for LIST whose toString prints "LIST", the enum name and a semicolon, except that
 * TEMPORARY_OUTPUT is written as "LIST TEMPORARY OUTPUT;".
 */
package com.aliyun.odps.compiler;

public class ListStatement extends Statement {

	enum Type {
		PROJECTS,
		FUNCTIONS,
		JOBS,
		RESOURCES,
		TEMPORARY_OUTPUT,
	}

	Type type;

	public ListStatement(ParseTreeInfo pt, Type type) {
		super(pt);
		this.type = type;
	}

	@Override
	public String toString() {
		if(type == Type.TEMPORARY_OUTPUT)
			return "LIST TEMPORARY OUTPUT;";
		
		return String.format("LIST %s;", type);
	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}
}
