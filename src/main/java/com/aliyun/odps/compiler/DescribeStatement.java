/*
 * Syntax node for DESC of a table partition, a schema or a server; the constructor used picks the
 * Type and which child slot is filled, and toString renders the statement back to text.
 */
package com.aliyun.odps.compiler;

/**
 * DescribeStatement
 */
public class DescribeStatement extends Statement {

	/**
	 * The type of describe statement.
	 */
	enum Type {
		TABLE,		// describe a single table. describe [EXTENDED] name[.partitionspec]
		SCHEMA,		// describe a single schema, describe schema [EXTENDED] name
		SERVER		// describe a single server, describe server [EXTENDED] name
	}

	/**
	 * Child slot 0, filled only for TABLE.
	 */
	private TablePartition tablePartition;
	private boolean extended;
	/**
	 * Child slot 1, filled for SCHEMA and SERVER.
	 */
	private QualifiedName name;
	private Type type;

	public DescribeStatement(ParseTreeInfo pt,
							 boolean extended,
							 TablePartition tablePartition) {
		this(pt, extended, tablePartition, null, Type.TABLE);
	}

	public DescribeStatement(ParseTreeInfo pt,
							 boolean extended,
							 QualifiedName name) {
		this(pt, extended, null, name, Type.SCHEMA);
	}

	/**
	 * A server name is a single identifier, wrapped in a QualifiedName so SCHEMA and SERVER share
	 * the name slot.
	 */
	public DescribeStatement(ParseTreeInfo pt, boolean extended, Identifier name) {
		this(pt, extended, null, new QualifiedName(name), Type.SERVER);
	}

	public DescribeStatement(ParseTreeInfo pt,
							 boolean extended,
							 TablePartition tablePartition,
							 QualifiedName name,
							 Type type) {
		super(pt);
		this.extended = extended;
		// Children go through setChild so replaceChild manages the tree slots, while extended and
		// type are plain fields.
		this.setTablePartition(tablePartition);
		this.setName(name);
		this.type = type;
	}

	public TablePartition getTablePartition() {
		return tablePartition;
	}

	public void setTablePartition(TablePartition tablePartition) {
		this.setChild(0, tablePartition);
	}

	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public QualifiedName getName() {
		return name;
	}

	public void setName(QualifiedName name) {
		this.setChild(1, name);
	}


	public Type getType() { return type;}

	public void setType(Type type) { this.type = type;}

	@Override
	void setChild(int id, com.aliyun.odps.compiler.SyntaxTreeNode child) {
		// Only slots 0 and 1 belong to this node; other ids are handled by Statement.
		switch (id) {
			case 0:
				this.tablePartition = replaceChild(id, this.tablePartition, child);
				break;
			case 1:
				this.name = replaceChild(id, this.name, child);
				break;
			default:
				super.setChild(id, child);
				break;
		}
	}

	@Override
	public String toString() {
		// For example, an extended TABLE describe of t renders as DESC EXTENDED t;.
		if (getType() == Type.TABLE) {
			return String.format("DESC %s%s;", isExtended() ? "EXTENDED " : "", getTablePartition());
		} else if (getType() == Type.SCHEMA) {
			return String.format("DESC SCHEMA %s%s;", isExtended() ? "EXTENDED " : "", getName());
		} else if (getType() == Type.SERVER) {
			return String.format("DESC SERVER %s%s;", isExtended() ? "EXTENDED " : "", getName());
		} else {
			return "ERROR";
		}
	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}
}
