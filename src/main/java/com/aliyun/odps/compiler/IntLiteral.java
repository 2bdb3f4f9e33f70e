/*
 * An integer literal node whose type is always INT, whatever its value; clone returns a new node
 * with the same parse info and boxed value.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.Type;

public class IntLiteral extends Literal {
    Integer value;

    public IntLiteral(ParseTreeInfo pt, Integer value) {
        super(pt);
        this.value = value;
    }


    @Override
    public Type type() {
        return IntegerType.INT;
    }

    @Override
    public Integer value() {
        return value;
    }

    @Override
    public Literal clone() {
        return new IntLiteral(pt, value);
    }
}
