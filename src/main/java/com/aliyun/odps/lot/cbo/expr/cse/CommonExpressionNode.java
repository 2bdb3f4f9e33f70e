package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexLocalRef;
import org.apache.calcite.rex.RexNode;

/**
 * This kind of node bind to exactly one common expression
 * During extraction, for a common expression, instead of replacing all its references
 * with the root of the common expression, ideally we could also link them to extracted
 * common part. This is helpful in further identical expression classification.
 */
class CommonExpressionNode extends ExpressionNode {
    final CommonExpression commExpression;

    CommonExpressionNode(CommonExpression commExpression) {
        this.commExpression = commExpression;
    }

    @Override
    public void accept(ExpressionTreeVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return the return type of the sub-tree that the binded commExpression represents.
     */
    @Override
    public RelDataType getType() {
        return commExpression.getType();
    }

    @Override
    public RexNode reconstructRexNode() {
        // Rebuilds as a local reference whose index is the common expression id.
        return new RexLocalRef(commExpression.id, commExpression.getType());
    }

    @Override
    public double getSelfCost() {
        // Costs one unit plus its share of the split cost, weighted by how likely this reference
        // is to run.
        return (1 + commExpression.getSplitCost()) * runningProbability;
    }

    //below are used for replacing with common experssions which we try to find in equivalent classes.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommonExpressionNode that = (CommonExpressionNode) o;
        // Two references are equal when they point at the same CommonExpression object, which
        // CommonExpression's inherited identity equality decides. This lets enclosing subtrees
        // match after extraction.
        return Objects.equals(commExpression, that.commExpression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commExpression);
    }

    @Override
    public String toString() {
        String bindingStr = "";
        if (!bindings.isEmpty()) {
            // Unlike the main part, this prefix's parenthesis is never closed.
            bindingStr = "bindings(" + String.join(", ", bindings.stream().map(i -> String.valueOf(i)).collect(Collectors.toList()));
        }

        return "CommonExprNode{" +
                "commExpr=" + commExpression +
                '}' + bindingStr;
    }

}
