package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.Type;

/**
 * A (signed) 2 byte integer with a minimum value of -32,768 and a maximum
 * value of 32,767
 */
public class SmallintLiteral extends Literal {

    /**
     * Boxed Short, so toString throws on a null value.
     */
    Short value;

    public SmallintLiteral(ParseTreeInfo pt, Short value) {
        super(pt);
        this.value = value;
    }

    @Override
    public Type type() {
        return IntegerType.SMALLINT;
    }

    @Override
    public Short value() {
        return value;
    }

    @Override
    public Literal clone() {
        return new SmallintLiteral(pt, value);
    }

    @Override
    public String toString() {
        // The S suffix marks the smallint type, as in "5S".
        return value.toString() + 'S';
    }
}
