/*
 * Represents a multi-way join over an ordered list of inputs, with a row type supplied by the
 * caller rather than derived. One input position serves as the left-most parent with its own join
 * keys. Each join item names its parent input by index and carries its own keys, filters and join
 * type. getJoinKeys returns the left-most keys first, then each item's keys in item order. Inputs
 * can be swapped one at a time, which rebuilds the immutable list and recomputes the digest.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.AbstractRelNode;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class UserDefinedMultiJoin extends AbstractRelNode {
    protected ImmutableList<RelNode> inputs;
    /**
     * Index into inputs, not a node; getLeftMostParent resolves it.
     */
    protected int leftMostParent;
    protected ImmutableList<RexNode> leftMostParentJoinKeys;
    protected ImmutableList<OdpsJoinItem> joinItems;

    public UserDefinedMultiJoin(RelOptCluster cluster, RelTraitSet traitSet,
                                int leftMostParent, List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems,
                                List<RelNode> inputs, RelDataType rowType) {
        super(cluster, traitSet);
        this.leftMostParent = leftMostParent;
        this.leftMostParentJoinKeys = ImmutableList.copyOf(leftMostParentJoinKeys);
        this.joinItems = ImmutableList.copyOf(joinItems);
        this.inputs = ImmutableList.copyOf(inputs);
        this.rowType = rowType;
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        // The given traitSet is ignored; create always rebuilds the node in Convention.NONE.
        return create(leftMostParent, leftMostParentJoinKeys, joinItems, inputs, rowType);
    }

    public static UserDefinedMultiJoin create(int leftMostParent, List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems,
                                              List<RelNode> inputs, RelDataType rowType) {
        // Takes the cluster from the first input, so an empty inputs list throws
        // IndexOutOfBoundsException.
        RelOptCluster cluster = inputs.get(0).getCluster();
        RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);
        return new UserDefinedMultiJoin(cluster, traitSet, leftMostParent,
                leftMostParentJoinKeys, joinItems, inputs, rowType);
    }

    public RelNode getLeftMostParent() {
        return inputs.get(leftMostParent);
    }

    public int getLeftMostParentPos() {
        return leftMostParent;
    }

    /**
     * Resolves the item's parent index against inputs; an index outside the list throws.
     */
    public RelNode getItemParent(OdpsJoinItem item) {
        return inputs.get(item.getParent());
    }

    public List<RexNode> getLeftMostParentJoinKeys() {
        return leftMostParentJoinKeys;
    }

    public void setleftMostParentJoinKeys(List<RexNode> leftMostParentJoinKeys) {
        this.leftMostParentJoinKeys = ImmutableList.copyOf(leftMostParentJoinKeys);
    }

    public List<OdpsJoinItem> getJoinItems() {
        return joinItems;
    }

    public void setJoinItems(List<OdpsJoinItem> joinItem) {
        this.joinItems = ImmutableList.copyOf(joinItem);
    }

    @Override
    public RelDataType deriveRowType() {
        return rowType;
    }

    @Override
    public List<RelNode> getInputs() {
        return inputs;
    }

    /**
     * The result has one more entry than joinItems: position 0 holds the left-most parent's keys
     * and position i+1 holds item i's keys.
     */
    public List<List<RexNode>> getJoinKeys() {
        List<List<RexNode>> joinKeys = Lists.newArrayList();
        joinKeys.add(leftMostParentJoinKeys);
        for (OdpsJoinItem joinItem : joinItems) {
            joinKeys.add(joinItem.getJoinKeys());
        }
        return joinKeys;
    }

    @Override
    public RelWriter explainTerms(RelWriter pw) {
        for (Ord<RelNode> ord : Ord.zip(inputs)) {
            pw.input("input#" + ord.i, ord.e);
        }
        pw.item("leftMostParent:", leftMostParent);
        pw.item("leftMostParentJoinKeys:", leftMostParentJoinKeys);
        StringBuilder stringBuilder = new StringBuilder();
        // Each item prints as item(i)[...] using its own toString. The assertions, checked only
        // with -ea, require INNER joins and that at least one of the non-equal expressions, right
        // filter or left filter is empty.
        for (Ord<OdpsJoinItem> joinItemOrd : Ord.zip(joinItems)) {
            OdpsJoinItem joinItem = joinItemOrd.getValue();
            assert joinItem.getJoinType() == JoinRelType.INNER;
            assert joinItem.getNonEqualExprs().isEmpty() || joinItem.getRightFilter().isEmpty() || joinItem.getLeftFilter().isEmpty();
            stringBuilder.append("item(").append(joinItemOrd.getKey()).append(")[");
            stringBuilder.append(joinItem);
            stringBuilder.append("]");
        }
        pw.item("joinItems:", stringBuilder.toString());
        return pw;
    }

    @Override
    public void replaceInput(int ordinalInParent, RelNode oneInput) {
        // Copies into a mutable list, replaces one slot, then freezes it again; the digest is
        // recomputed so it reflects the new input.
        List<RelNode> newInputs = new ArrayList<>(inputs);
        newInputs.set(ordinalInParent, oneInput);
        inputs = ImmutableList.copyOf(newInputs);
        recomputeDigest();
    }
}
