/*
 * Abstract base for CREATE FUNCTION statement nodes. It only passes the parse tree info to
 * Statement and adds no children or behaviour of its own.
 */
package com.aliyun.odps.compiler;

/**
 * 抽象类，表示CreateFunctionStatement语句
 */
public abstract class CreateFunctionStatement extends Statement {

    /**
     * 创建CreateFunctionStatement的构造函数。
     * @param parseTreeInfo 语法树信息对象。
     */
    public CreateFunctionStatement(ParseTreeInfo parseTreeInfo) {
        super(parseTreeInfo);
    }
}
