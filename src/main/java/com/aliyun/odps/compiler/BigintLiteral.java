/*
 * Holds a 64-bit integer literal of type BIGINT and prints it with an optional trailing L.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.IntegerType;

public class BigintLiteral extends Literal {
    Long value;
    /**
     * When true, the L suffix is left off; both short constructors set it to true.
     */
    boolean obmitSurface;

    public BigintLiteral(long value) {
        this(Token.EOF, value, true);
    }

    public BigintLiteral(ParseTreeInfo pt, long value) {
        this(pt, value, true);
    }

    public BigintLiteral(ParseTreeInfo pt, long value, boolean obmitSurface) {
        super(pt);
        this.value = value;
        this.obmitSurface = obmitSurface;
    }

    @Override
    public IntegerType type() {
        return IntegerType.BIGINT;
    }

    @Override
    public Long value() {
        return value;
    }

    public StringBuilder toString(StringBuilder buf) {
        // For example, value 42 with obmitSurface false prints "42L".
        buf.append(value.toString());
        if(!obmitSurface){
            buf.append('L');
        }
        return buf;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public BigintLiteral clone() {
        // Keeps the position and the suffix flag.
        return new BigintLiteral(pt, value.longValue(), obmitSurface);
    }
}
