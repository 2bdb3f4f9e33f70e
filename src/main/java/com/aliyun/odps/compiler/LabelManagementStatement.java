/*
 * AST node for label statements whose Type decides which of the optional fields toString reads;
 * the constructors chain from the nine-argument form down to the two-argument one, and any field
 * not passed stays null. toString rebuilds the statement text: CLEAR returns a fixed string,
 * SET/UNSET target a principal or a table with columns, GRANT/REVOKE target a table and a
 * principal with optional expiry, and SHOW lists grants. Every form except CLEAR may end with a
 * property list before the closing semicolon.
 */
package com.aliyun.odps.compiler;

/**
 * ASTNode statement which supports:
 * Modify Grants, Set/Unset Label for Table and Table.Column,
 * List Grants, Grant/Revoke Table and Table.Column.
 */
public class LabelManagementStatement extends AuthorizationStatement {

	public enum Type { SET, UNSET, GRANT, REVOKE, SHOW, CLEAR }

	Type type;
	String category;
	BigintLiteral label;
	Identifier table;
	SyntaxTreeNodeList<Identifier> columns;
	PrivilegePrincipal userName;

	BigintLiteral expired;
	SyntaxTreeNodeList<KeyValueProperty> properties;

	public LabelManagementStatement(ParseTreeInfo pt, Type type) {
		super(pt);
		this.type = type;
	}

	public LabelManagementStatement(ParseTreeInfo pt, Type type, String category, BigintLiteral label) {
		this(pt, type);
		this.category = category;
		this.label = label;
	}

	public LabelManagementStatement(ParseTreeInfo pt, Type type, BigintLiteral label,
			Identifier table, SyntaxTreeNodeList<Identifier> columns, PrivilegePrincipal userName,
			BigintLiteral expired, SyntaxTreeNodeList<KeyValueProperty> properties) {
		// Same as the full constructor with category null, so SET/UNSET text then carries no
		// category.
		this(pt, type, null, label, table, columns, userName, expired, properties);
	}

	public LabelManagementStatement(ParseTreeInfo pt, Type type, String category, BigintLiteral label,
			Identifier table, SyntaxTreeNodeList<Identifier> columns, PrivilegePrincipal userName,
			BigintLiteral expired, SyntaxTreeNodeList<KeyValueProperty> properties) {
		this(pt, type, category, label);
		this.table = table;
		this.columns = columns;
		this.userName = userName;
		this.expired = expired;
		this.properties = properties;
	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(type.toString()).append(" LABEL ");
		switch (type) {
			case CLEAR:
				// Returns before the shared prefix and the property suffix are used, so the "CLEAR
				// LABEL " text built above is discarded.
				return "CLEAR EXPIRED GRANTS;";

			case SET:
			case UNSET:
				if (category != null) {
					sb.append(category);
				}
				sb.append(label).append(" TO ");
				// A principal takes precedence, and the table prints only when userName is null.
				// For example, SET with label 2 and table t gives "SET LABEL 2 TO TABLE t",
				// followed by the columns in parentheses when the list is non-empty.
				if (userName != null) {
					sb.append(userName);
				} else {
					sb.append("TABLE ").append(table);
					if (columns != null && columns.size() > 0) {
						sb.append("(");
						appendList(sb, columns, ", ");
						sb.append(")");

					}
				}
				break;

			case GRANT:
			case REVOKE:
				// Only GRANT prints its label, so REVOKE text reads "REVOKE LABEL ON TABLE ...".
				if (type == Type.GRANT) {
					sb.append(label).append(" ");
				}
				sb.append("ON TABLE ").append(table);
				if (columns != null && columns.size() > 0) {
					sb.append("(");
					appendList(sb, columns, ", ");
					sb.append(")");
				}
				// Grant/Revoke to/from user
				sb.append(" ").append(type == Type.GRANT ? "TO " : "FROM ").append(userName);
				if (expired != null) {
					sb.append(" WITH EXP ").append(expired);
				}
				break;

			// List syntax items
			default:
				// SHOW reaches this branch; the label, table and principal are each printed only
				// when set.
				if (label != null) {
					sb.append(label).append(" ");
				}
				sb.append("GRANTS");
				if (table != null) {
					sb.append(" ON TABLE ").append(table);
				}
				if (userName != null) {
					sb.append(" FOR ").append(userName);
				}
				break;
		}
		if (properties != null) {
			sb.append(" PRIVILEGEPROPERTIES (");
			appendList(sb, properties, ", ").append(")");
		}
		return sb.append(";").toString();
	}
}
