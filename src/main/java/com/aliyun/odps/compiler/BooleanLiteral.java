/*
 * Holds a BOOLEAN literal value.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;

public class BooleanLiteral extends Literal {
    Boolean value;

    public BooleanLiteral(ParseTreeInfo pt, boolean value) {
        super(pt);
        this.value = value;
    }

    @Override
    public BooleanType type() {
        return PrimitiveTypes.BOOLEAN;
    }

    @Override
    public Boolean value() {
        return value;
    }

    @Override
    public BooleanLiteral clone() {
        // The copy keeps the same position and value.
        return new BooleanLiteral(pt, value);
    }
}
