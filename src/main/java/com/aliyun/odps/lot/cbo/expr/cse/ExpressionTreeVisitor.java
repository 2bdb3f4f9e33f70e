/*
 * Walks an expression tree, applying one action to each node; subclasses define how
 * RexExpressionNode children are ordered relative to the action.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.function.Consumer;

/**
 * define operation on different kind of ExpressionNode
 */
abstract class ExpressionTreeVisitor {
    final protected Consumer<ExpressionNode> action;

    ExpressionTreeVisitor(Consumer<ExpressionNode> action) {
        this.action = action;
    }

    void go(ExpressionNode root) {
        root.accept(this);
    }

    /**
     * Common expression nodes get the action directly and are not expanded.
     */
    void visit(CommonExpressionNode commExpression) {
        action.accept(commExpression);
    }
    abstract void visit(RexExpressionNode node);
}
