package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public abstract class InputReplacerVisitor extends RelVisitor{
  public void replaceInput(
      RelNode node, RelNode oldInput, RelNode newInput,
      OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping) {

    // A null parent means the node being replaced is the root itself.
    if (null == node) {
      replaceRoot(newInput);
    } else if (relNode2ParentMapping != null) {
      relNode2ParentMapping.replaceInput(node, oldInput, newInput);
    } else {
      // This path replaces the first input that compares equal to the old one. If the old input is
      // not among the inputs, the index is -1.
      node.replaceInput(node.getInputs().indexOf(oldInput), newInput);
    }
  }

  public void replaceInput(
      RelNode parent, int ordinal, RelNode node,
      RelNode newInput) {

    // When there is a parent, the input at the given ordinal is replaced directly rather than
    // matched by the node argument, so a node that was already swapped is still replaced.
    if (parent == null) {
      replaceInput(parent, node, newInput, null);
    } else {
      parent.replaceInput(ordinal, newInput);
    }
  }

  public abstract String getActionName();
}
