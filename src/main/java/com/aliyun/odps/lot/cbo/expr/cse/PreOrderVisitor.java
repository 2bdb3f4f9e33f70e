/*
 * Walks an expression tree top-down: the action runs on a RexExpressionNode before its children
 * are visited in order.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.function.Consumer;

class PreOrderVisitor extends ExpressionTreeVisitor {
    PreOrderVisitor(Consumer<ExpressionNode> action) {
        super(action);
    }

    @Override
    void visit(RexExpressionNode rawExprNode) {
        action.accept(rawExprNode);
        for (ExpressionNode child : rawExprNode.childNodes) {
            child.accept(this);
        }
    }
}
