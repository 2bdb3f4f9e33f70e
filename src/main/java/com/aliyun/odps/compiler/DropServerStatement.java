package com.aliyun.odps.compiler;

/**
 * This class represents DROP SERVER statement.
 * <pre>
 * DROP SERVER [IF EXISTS] {name} ( CASCADE );
 * </pre>
 *
 * The CASCADE flag indicates whether the drop should be cascaded.
 */
public class DropServerStatement extends DropStatement {
	private boolean cascade;

	/**
	 * Creates a DROP SERVER statement with cascade flag.
	 *
	 * @param pt          The parse tree source info.
	 * @param name        The server name node.
	 * @param checkExists The check exists flag.
	 * @param cascade     The cascade flag.
	 */
	public DropServerStatement(ParseTreeInfo pt,
							   QualifiedName name,
							   boolean checkExists,
							   boolean cascade) {
		// A server drop has no purge option, so purge is always false.
		super(pt, "SERVER", name, checkExists, false);
		this.cascade = cascade;
	}


	/**
	 * A flag that indicates whether the drop should be cascaded.
	 *
	 * @return true if the drop should be cascaded.
	 */
	public boolean isCascade() {
		return cascade;
	}

	/**
	 * Set the cascade flag.
	 *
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
		DropServerStatement that = (DropServerStatement) o;
		return cascade == that.cascade;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, which looks only at cascade; the hash is 1 or 0.
		return (cascade ? 1 : 0);
	}
}
