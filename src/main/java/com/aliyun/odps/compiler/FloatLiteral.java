/*
 * Float constant node in the syntax tree, typed FLOAT; clone copies the parse info and value, and
 * toString renders for example float(1.5).
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.FloatingPointType;

public final class FloatLiteral extends Literal {

    /**
     * Boxed so value() can return it as an object without converting each time.
     */
    final Float value;

    public FloatLiteral(ParseTreeInfo pt, float value) {
        super(pt);
        this.value = value;
    }

    @Override
    public FloatingPointType type() {
        return FloatingPointType.FLOAT;
    }

    @Override
    public Float value() {
        return value;
    }

    @Override
    public FloatLiteral clone() {
        return new FloatLiteral(pt, value);
    }

    public StringBuilder toString(StringBuilder buf) {
        return buf.append("float(").append(value).append(')');
    }

    @Override
    public String toString() {
        return this.toString(new StringBuilder()).toString();
    }
}
