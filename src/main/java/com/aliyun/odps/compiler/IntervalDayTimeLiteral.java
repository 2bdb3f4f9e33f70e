/*
 * A literal holding an IntervalDayTime value whose type is always INTERVAL_DAY_TIME. Rendering
 * places the value's own string form in quotes between INTERVAL and DAY TO SECOND. clone builds a
 * new node with the same parse info and value object.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.data.IntervalDayTime;

public class IntervalDayTimeLiteral extends Literal {
    IntervalDayTime value;

    IntervalDayTimeLiteral(ParseTreeInfo pt, IntervalDayTime value) {
        super(pt);
        this.value = value;
    }

    @Override
    public Type type() {
        return IntervalDayTimeType.INTERVAL_DAY_TIME;
    }

    @Override
    public IntervalDayTime value() {
        return value;
    }

    @Override
    public IntervalDayTimeLiteral clone() {
        return new IntervalDayTimeLiteral(pt, value);
    }

    public StringBuilder toString(StringBuilder buf) {
        return buf.append("INTERVAL '").append(value.toString()).append("' DAY TO SECOND");
    }

    public String toString() {
        return toString(new StringBuilder()).toString();
    }
}
