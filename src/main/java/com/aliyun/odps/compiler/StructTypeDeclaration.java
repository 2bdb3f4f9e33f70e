/*
 * Models a STRUCT type declaration whose only child, slot 0, is the list of field declarations.
 * The setter goes through setChild so that replaceChild handles the swap. Printing, equality and
 * hashing all depend on the field list alone.
 */
package com.aliyun.odps.compiler;

public class StructTypeDeclaration extends TypeDeclaration {
	private SyntaxTreeNodeList<FieldDeclaration> fields;

	StructTypeDeclaration(ParseTreeInfo pt, SyntaxTreeNodeList<FieldDeclaration> fields) {
		super(pt);
		setFields(fields);
	}

	public SyntaxTreeNodeList<FieldDeclaration> getFields() {
		return fields;
	}

	public void setFields(SyntaxTreeNodeList<FieldDeclaration> fields) {
		setChild(0, fields);
	}

	/**
	 * Slot 0 is the field list; any other id is passed on to the superclass.
	 */
	@Override
	void setChild(int id, SyntaxTreeNode child) {
		switch (id) {
			case 0:
				this.fields = replaceChild(id, fields, child);
				break;
			default:
				super.setChild(id, child);
		}

	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}

	/**
	 * Renders as STRUCT< followed by the field list's own rendering and a closing '>', so fields
	 * must be non-null here.
	 */
	public StringBuilder toString(StringBuilder buf) {
		buf.append("STRUCT<");
		return fields.toString(buf).append('>');
	}

	@Override
	public String toString() {
		return toString(new StringBuilder()).toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StructTypeDeclaration that = (StructTypeDeclaration) o;

		return fields.equals(that.fields);

	}

	@Override
	public int hashCode() {
		return fields.hashCode();
	}

}
