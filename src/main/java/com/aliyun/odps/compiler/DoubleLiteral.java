/*
 * Double-typed literal holding a boxed value; its text form writes NaN as a cast, since NaN has no
 * numeric literal.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.FloatingPointType;

public class DoubleLiteral extends Literal {

	final Double value;

	public DoubleLiteral(ParseTreeInfo pt, double value) {
		super(pt);
		this.value = value;
	}

	@Override
	public FloatingPointType type() {
		return FloatingPointType.DOUBLE;
	}

	@Override
	public Double value() {
		return value;
	}

	@Override
	public String toString() {
		// NaN is written as a cast from a string
		if (value != null && Double.isNaN(value)) {
			return "CAST('NaN' as DOUBLE)";
		}
		return super.toString();
	}

	@Override
	public DoubleLiteral clone() {
		// The copy keeps the same parse info and value.
		return new DoubleLiteral(pt, value);
	}
}
