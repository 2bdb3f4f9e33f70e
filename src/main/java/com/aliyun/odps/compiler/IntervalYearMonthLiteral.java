/*
 * A literal holding an IntervalYearMonth value whose type is always INTERVAL_YEAR_MONTH. Rendering
 * places the value's own string form in quotes between INTERVAL and YEAR TO MONTH. clone builds a
 * new node that shares the same parse info and value object.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.data.IntervalYearMonth;

public class IntervalYearMonthLiteral extends Literal {
    IntervalYearMonth value;

    IntervalYearMonthLiteral(ParseTreeInfo pt, IntervalYearMonth value) {
        super(pt);
        this.value = value;
    }

    @Override
    public Type type() {
        return IntervalYearMonthType.INTERVAL_YEAR_MONTH;
    }

    @Override
    public IntervalYearMonth value() {
        return value;
    }

    @Override
    public IntervalYearMonthLiteral clone() {
        return new IntervalYearMonthLiteral(pt, value);
    }


    public StringBuilder toString(StringBuilder buf) {
        return buf.append("INTERVAL '").append(value.toString()).append("' YEAR TO MONTH");
    }

    public String toString() {
        return toString(new StringBuilder()).toString();
    }
}
