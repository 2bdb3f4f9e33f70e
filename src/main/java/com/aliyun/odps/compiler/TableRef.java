/*
 * Abstract table expression; each concrete kind must report its qualified name.
 */
package com.aliyun.odps.compiler;

public abstract class TableRef extends TableExpression {
    TableRef(ParseTreeInfo parseTreeInfo) {
        super(parseTreeInfo);
    }

    public abstract QualifiedName getName();
}
