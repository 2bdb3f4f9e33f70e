/*
 * Walks an expression tree bottom-up: every child of a RexExpressionNode is visited before the
 * action runs on the node itself.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.function.Consumer;

class PostOrderVisitor extends ExpressionTreeVisitor {
    PostOrderVisitor(Consumer<ExpressionNode> action) {
        super(action);
    }

    @Override
    void visit(RexExpressionNode rawExprNode) {
        for (ExpressionNode child : rawExprNode.childNodes) {
            child.accept(this);
        }
        action.accept(rawExprNode);
    }
}
