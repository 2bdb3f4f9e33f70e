/*
 * Abstract Expression subtype that adds no members and only passes its parse info up to
 * Expression.
 */
package com.aliyun.odps.compiler;

public abstract class Factor extends Expression {
    Factor(ParseTreeInfo pt) {
        super(pt);
    }
}
