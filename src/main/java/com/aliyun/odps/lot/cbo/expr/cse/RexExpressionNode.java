/*
 * Wraps one Calcite RexNode as a node of the expression tree used for common-subexpression work,
 * with one child node per call operand. buildExpressionTree creates the tree, and visitors
 * traverse it through accept. getSelfCost prices each node via FunctionCostProvider, and
 * reconstructRexNode turns a possibly rewritten tree back into a RexNode. Equality covers the
 * wrapped RexNode, eligibility, level and children, so structurally identical subtrees compare
 * equal.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

/**
 * 表达式树节点
 * 表达式树是存储表达式及其结构的树，包含根节点和子节点，方便在树结构上执行各种计算
 */
class RexExpressionNode extends ExpressionNode {

    final RexNode rexNode;

    RexExpressionNode(RexNode rexNode) {
        this.rexNode = rexNode;
    }

    @Override
    public void accept(ExpressionTreeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public RelDataType getType() {
        return rexNode.getType();
    }

    @Override
    public RexNode reconstructRexNode() {
        // A node without children returns its original RexNode. Otherwise the RexCall is cloned
        // with its original type and with operands rebuilt from the current children, so replaced
        // children show up in the result.
        if (childNodes.isEmpty()) {
            return rexNode;  //Literal or RexInputRef
        }
        List<RexNode> childExprs = childNodes.stream()
                .map(c -> c.reconstructRexNode())
                .collect(Collectors.toList());
        return ((RexCall) rexNode).clone(rexNode.getType(), childExprs);
    }

    @Override
    public double getSelfCost() {
        // Literals cost 0, input references 1, calls their function cost and any other kind 1. The
        // result is scaled by runningProbability: GET_JSON_OBJECT at 200 with probability 0.5
        // gives 100.
        double cost = 1;
        if (rexNode instanceof RexLiteral) {
            cost = 0;
        } else if (rexNode instanceof RexInputRef) {
            cost = 1;
        } else if (rexNode instanceof RexCall) {
            cost = FunctionCostProvider.getFunctionCost((RexCall) rexNode);
        }

        return cost * runningProbability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RexExpressionNode that = (RexExpressionNode) o;
        // Cheap field checks run before the RexNode comparison and the recursive comparison of
        // children; bindings are not compared.
        if (this.eligible != that.eligible) {
            return false;
        }
        if (this.level != that.level) {
            return false;
        }
        if (this.childNodes.size() != that.childNodes.size()) {
            return false;
        }
        if (!Objects.equals(this.rexNode, that.rexNode)) {
            return false;
        }
        return this.childNodes.equals(that.childNodes);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(level, eligible, rexNode, childNodes);
    }

    /**
     * The root gets a null parent, with commonExprId passed in the ordinal slot.
     */
    public static RexExpressionNode buildExpressionTree(RexNode rexNode, int commonExprId) {
        return buildTreeRecursively(rexNode, null, commonExprId);
    }

    /**
     * 递归构建表达式树。
     */
    private static RexExpressionNode buildTreeRecursively(
            RexNode rexNode, ExpressionNode parent, int ordinal) {
        RexExpressionNode node = new RexExpressionNode(rexNode);
        node.setParent(parent, ordinal);

        if (rexNode instanceof RexCall) {
            RexCall rexCall = (RexCall) rexNode;
            // Each operand becomes a child, built recursively with its operand index as ordinal;
            // non-call nodes stay leaves.
            for (int i = 0; i < rexCall.getOperands().size(); i++) {
                node.childNodes.add(
                        buildTreeRecursively(rexCall.operands.get(i), node, i));
            }
        }

        return node;
    }

    static boolean eligibleForOptimization(RexNode rexNode) {
        // Unless ALL_NODES_ELIGIBLE is set, only calls qualify. A plain RexCall qualifies when its
        // operator is deterministic. An OdpsRexCall qualifies only when its ODPS function exists
        // and is both deterministic and built in.
        if (ALL_NODES_ELIGIBLE) {
            return true;
        }
        if (!(rexNode instanceof RexCall)) {
            return false;
        }
        if (!(rexNode instanceof OdpsRexCall)) {
            return ((RexCall) rexNode).getOperator().isDeterministic();
        }

        OdpsRexCall odpsRexCall = (OdpsRexCall) rexNode;
        Function odpsFunction = odpsRexCall.getOdpsFunction();
        if (odpsFunction == null ||
                !odpsFunction.isDeterministic() || !odpsFunction.isBuiltIn()) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        String bindingStr = "";
        if (!bindings.isEmpty()) {
            bindingStr = "bindings(" + String.join(", ",
                    bindings.stream().map(i -> String.valueOf(i)).collect(Collectors.toList()));
        }
        // A call prints only its operator name and any other node its full string, followed by any
        // bindings.
        return "RexExpressionNode{" +
                "rexNode=" + ((rexNode instanceof RexCall) ?
                ((RexCall) rexNode).getOperator().getName() : rexNode.toString()) + '}' + bindingStr;
    }
}
