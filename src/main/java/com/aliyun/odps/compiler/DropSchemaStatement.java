package com.aliyun.odps.compiler;

/**
 * DropSchemaStatement, support two forms:
 * DROP SCHEMA [IF EXISTS] schema [Purge];
 * DROP SCHEMA [IF EXISTS] schema CASCADE;
 */
public class DropSchemaStatement extends DropStatement {

	private boolean cascade;

	/**
	 * Creates a DROP SCHEMA statement.
	 *
	 * @param pt The parse tree source info.
	 * @param name The schema name.
	 * @param checkExists A flag indicates do we need check exists
	 * @param purge A flag indicates do we need bypass Recycle Bin
	 * @param cascade The cascade flag.
	 */
	public DropSchemaStatement(ParseTreeInfo pt,
							   QualifiedName name,
							   boolean checkExists,
							   boolean purge,
							   boolean cascade) {
		// The keyword, name, existence check and purge flag are held by the base class.
		super(pt, "SCHEMA", name, checkExists, purge);
		this.cascade = cascade;
	}

	/**
	 * A flag indicates if we need to cascade.
	 * @return true if we need cascade.
	 */
	public boolean isCascade() {
		return cascade;
	}

	/**
	 * Sets the cascade flag.
	 * @param cascade The cascade flag.
	 */
	public void setCascade(boolean cascade) {
		this.cascade = cascade;
	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		DropSchemaStatement that = (DropSchemaStatement) o;
		return cascade == that.cascade;
	}

	@Override
	public int hashCode() {
		// Matches equals: only the cascade flag is hashed, giving 1 or 0.
		return (cascade ? 1 : 0);
	}
}
