package com.aliyun.odps.compiler;

/**
 * Base class of table expressions.
 */
public abstract class TableExpression extends Expression {

    /**
     * This is the shared base for table-valued nodes used in FROM.
     */
    TableExpression(ParseTreeInfo parseTreeInfo) {
        super(parseTreeInfo);
    }
}
