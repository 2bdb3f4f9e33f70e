/*
 * Represents one relational node that joins N inputs. Input 0 is keyed by leftMostParentJoinKeys,
 * and each later input has an OdpsJoinItem; the join-type rules here pair item i with input i + 1.
 * The constructor freezes the lists, works out which inputs may be padded with nulls and validates
 * the node. Key expressions refer to the concatenated row of all inputs, so getInputKeyIndex
 * shifts them back by each input's field offset. Join types also decide which inputs may produce
 * or consume a dynamic filter, and signature and identity checks compare nodes.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.OdpsSemiJoinType;
import com.aliyun.odps.lot.cbo.rel.util.RelNodeTypeValidator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.AbstractRelNode;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

/**
 * MultiJoin represents a join of N inputs, whereas regular Join represents
 * a join of two inputs.
 */
public class OdpsMultiJoin extends AbstractRelNode implements OdpsPhysicalIdentifier {
  //~ Instance fields --------------------------------------------------------

  protected ImmutableList<RelNode> inputs; // 多个子节点
  /**
   * getJoinKeys lists these first, followed by each item's keys in item order.
   */
  protected ImmutableList<RexNode> leftMostParentJoinKeys; // 最左边父节点的join key
  protected ImmutableList<OdpsJoinItem> joinItems; // 多个子节点的join信息
  protected boolean fromSplit;
  /**
   * Set at construction, changed through setInsertedDf, and carried over by copy.
   */
  protected boolean insertedDf;
  protected RelNode.Context context;

  /**
   * Bit k is set when input k can receive null-padded rows; it is computed once in the constructor
   * and is not recomputed by setJoinItems.
   */
  protected final ImmutableBitSet nullGeneratingSides;
  //~ Constructors -----------------------------------------------------------
  public OdpsMultiJoin(RelOptCluster cluster, RelTraitSet traitSet,
                          List<RexNode> leftMostParentJoinKeys,
                          List<OdpsJoinItem> joinItems,
                          List<RelNode> inputs,
                          RelDataType rowType,
                          boolean insertedDf,
                          RelNode.Context context) {
    // Delegates with fromSplit fixed to false.
    this(cluster, traitSet, leftMostParentJoinKeys, joinItems, inputs, rowType, false, insertedDf, context);
  }

  public RelNode.Context getContext() {
    return this.context;
  }

  /**
   * Creates a new MultiJoin.
   *
   * @param cluster                Cluster that join belongs to
   * @param traitSet               Traits
   * @param leftMostParentJoinKeys Join keys of the leftmost input
   * @param joinItems              Join information of the other inputs
   * @param inputs                 Join inputs
   * @param rowType                Row type of the join result
   * @param fromSplit              Value returned by {@link #fromSplit()}
   * @param insertedDf             Whether a dynamic filter has been inserted
   * @param context                Context of the join
   */
  public OdpsMultiJoin(
      RelOptCluster cluster,
      RelTraitSet traitSet,
      List<RexNode> leftMostParentJoinKeys,
      List<OdpsJoinItem> joinItems,
      List<RelNode> inputs,
      RelDataType rowType,
      boolean fromSplit,
      boolean insertedDf,
      RelNode.Context context) {
    super(cluster, traitSet);
    this.leftMostParentJoinKeys = ImmutableList.copyOf(leftMostParentJoinKeys);
    this.joinItems = ImmutableList.copyOf(joinItems);
    this.inputs = ImmutableList.copyOf(inputs);
    this.rowType = rowType;
    this.fromSplit = fromSplit;
    this.insertedDf = insertedDf;
    this.context = context;
    // This must follow the joinItems assignment because the deduction reads it; validation runs
    // last so it sees a fully set node.
    this.nullGeneratingSides = deduceNullGeneratingSides();
    RelNodeTypeValidator.validate(this);
  }

  /**
   * Item i joins inputs 0..i on the left with input i + 1 on the right. LEFT pads only the right
   * input, RIGHT pads every input up to i, FULL pads every input up to i + 1, and other types pad
   * none. Example: items [INNER, LEFT, RIGHT] over four inputs set bit 2 from LEFT, then bits 0, 1
   * and 2 from RIGHT, giving {0, 1, 2}.
   */
  private ImmutableBitSet deduceNullGeneratingSides() {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    for (int i = 0; i < joinItems.size(); i++) {
      int leftIdx = i;
      int rightIdx = i + 1;
      switch (joinItems.get(i).getJoinType()) {
        case LEFT:
          builder.set(rightIdx);
          break;
        case RIGHT:
          for (int j = 0; j <= leftIdx; j++) {
            builder.set(j);
          }
          break;
        case FULL:
          for (int j = 0; j <= rightIdx; j++) {
            builder.set(j);
          }
          break;
        default:
          break;
      }
    }
    return builder.build();
  }
  //~ Methods ----------------------------------------------------------------

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // The given traitSet is ignored; the four-argument copy keeps this node's traits, and
    // subclasses override it so their own type and fields survive.
    return copy(leftMostParentJoinKeys, joinItems, inputs, rowType);
  }

  public OdpsMultiJoin copy(List<RexNode> leftMostParentJoinKeys, List<OdpsJoinItem> joinItems, List<RelNode> inputs,
                   RelDataType rowType) {
    return new OdpsMultiJoin(getCluster(), getTraitSet(),
        leftMostParentJoinKeys, joinItems, inputs, rowType, fromSplit, insertedDf, context);
  }

  public boolean fromSplit() {
    return fromSplit;
  }

  /**
   * Returns the join item's input rel
   * @param item join item
   * @return input rel
   */
  public RelNode getItemParent(OdpsJoinItem item) {
    // getParent() is used as an index into inputs.
    return inputs.get(item.getParent());
  }

  /**
   * Returns the leftmost side's key
   *
   * @return leftmost parent's join keys
   */
  public List<RexNode> getLeftMostParentJoinKeys() {
    return leftMostParentJoinKeys;
  }

  /**
   * Returns the join items of the join.
   *
   * @return join items of join
   */
  public List<OdpsJoinItem> getJoinItems() {
    return joinItems;
  }

  /**
   * Sets the join items of the join.
   *
   * @param joinItem join items of join
   */
  public void setJoinItems(List<OdpsJoinItem> joinItem) {
    this.joinItems = ImmutableList.copyOf(joinItem);
  }

  // implement RelNode
  @Override
  public RelDataType deriveRowType() {
    return this.rowType;
  }

  // implement RelNode
  @Override
  public List<RelNode> getInputs() {
    return inputs;
  }

  /**
   * @return join keys for each input
   */
  public List<List<RexNode>> getJoinKeys() {
    List<List<RexNode>> joinKeys = Lists.newArrayList();
    joinKeys.add(leftMostParentJoinKeys);
    for (OdpsJoinItem joinItem: joinItems) {
      joinKeys.add(joinItem.getJoinKeys());
    }
    return joinKeys;
  }

  /**
   * Returns the index of the columns used as keys by the join condition
   * (keys(first list indexed by input), ordered by keys),
   * @return key column indexes for each input
   */
  public List<List<Integer>> getInputKeyIndex() {
    List<List<Integer>> joinKeys = Lists.newArrayList();
    // Offsets grow by the field count of input 0 and then of each item's parent input, so each key
    // list is shifted back by the width before it. Example: if input 0 has 3 fields and the first
    // item's key is $5, that key becomes local index 2.
    int offset = 0;
    joinKeys.add(getInputKeyIndex(leftMostParentJoinKeys, offset));
    offset += inputs.get(0).getRowType().getFieldCount();
    for (OdpsJoinItem joinItem: joinItems) {
      joinKeys.add(getInputKeyIndex(joinItem.getJoinKeys(), offset));
      offset += inputs.get(joinItem.getParent()).getRowType().getFieldCount();
    }
    return joinKeys;
  }
  /**
   * Every key must reference exactly one column, which is asserted; the value kept is that
   * column's index after shifting by -shift.
   */
  private List<Integer> getInputKeyIndex(List<RexNode> xs, int shift) {
    List<Integer> ks = Lists.newArrayList();
    for (RexNode x: RexUtil.shift(xs, -shift)) {
      ImmutableBitSet bits = OdpsRelOptUtils.bits(x);
      assert bits.cardinality() == 1;
      ks.add(bits.nextSetBit(0));
    }
    return ks;
  }

  public boolean isNullGenerating(int index) {
    return nullGeneratingSides.get(index);
  }

  /**
   * Input 0 may produce a filter unless the first item is RIGHT or FULL. A later input is refused
   * when its own item is LEFT, FULL or ANTI, and accepted for every other type, including RIGHT.
   */
  public boolean isProducerApplicable(int index) {
    if (index == 0) {
      switch (joinItems.get(0).getJoinType()) {
        case RIGHT:
          return false;
        case FULL:
          return false;
        default:
          return true;
      }
    } else {
      switch (joinItems.get(index - 1).getJoinType()) {
        case LEFT:
        case FULL:
          return false;
        case INNER:
        case SEMI:
          return true;
        case ANTI:
          return false;
        default:
          break;
      }
    }

    return true;
  }

  /**
   * Adds every input before the producer, then scans later inputs in order, adding each until the
   * first RIGHT, FULL or ANTI item ends the scan; LEFT and other types are added. Example:
   * producer 1 with items [INNER, INNER, FULL, INNER] gives {0, 2}.
   */
  public Set<Integer> getApplicableConsumers(int producerIndex) {
    Set<Integer> consumer = Sets.newHashSet();
    for (int i = 0; i < this.getInputs().size(); i++) {
      if (i < producerIndex) {
        consumer.add(i);
      } else if (i == producerIndex) {
        continue;
      } else {
        switch (joinItems.get(i - 1).getJoinType()) {
          case RIGHT:
          case FULL:
            return consumer;
          case INNER:
          case SEMI:
            consumer.add(i);
            break;
          case ANTI:
            return consumer;
          default:
            consumer.add(i);
            break;
        }
      }
    }
    return consumer;
  }

  public boolean hasSemiJoin() {
    for (OdpsJoinItem joinItem : joinItems) {
      // An item counts as semi whenever its semi join type is set, whatever its plain join type.
      if (joinItem.getSemiJoinType() != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    for(Ord<RelNode> ord: Ord.zip(inputs)) {
      pw.input("input#" + ord.i, ord.e);
    }

    for(OdpsJoinItem item: this.joinItems) {
      explainTerms(pw, item);
    }
    return pw;
  }

  protected RelWriter explainTerms(RelWriter pw, OdpsJoinItem item) {
    String joinType;

    // A semi join type replaces the plain join type in the plan text.
    if (item.getSemiJoinType() == OdpsSemiJoinType.LEFT) {
      joinType = "LEFTSEMI";
    } else if (item.getSemiJoinType() == OdpsSemiJoinType.ANTILEFT) {
      joinType = "ANTILEFTSEMI";
    } else {
      joinType = item.getJoinType().toString();
    }

    pw.item("type", joinType);

    // The equal expressions are printed whenever the item has a condition, not based on the list
    // itself.
    pw.itemIf("equi", item.getEqualExprs(), item.getCondition() != null);
    pw.itemIf("left", item.getLeftFilter(), item.getLeftFilter() != null
        && item.getLeftFilter().size() > 0);
    pw.itemIf("right", item.getRightFilter(), item.getRightFilter() != null
        && item.getRightFilter().size() > 0);
    pw.itemIf("non-equi", item.getNonEqualExprs(), item.getNonEqualExprs() != null
        && item.getNonEqualExprs().size() > 0);
    pw.itemIf("udj", item.getUserDefineJoinInfo(), item.getUserDefineJoinInfo() != null);
    return pw;
  }

  @Override
  public void replaceInput(int ordinalInParent, RelNode oneInput) {
    final List<RelNode> newInputs = new ArrayList<>(this.inputs);
    newInputs.set(ordinalInParent, oneInput);
    // Only the input list is replaced; keys, items and the null-generating bits stay as they were,
    // and the digest is rebuilt because it covers the inputs.
    this.inputs = ImmutableList.copyOf(newInputs);

    recomputeDigest();
  }

  @Override
  public int getSignature(boolean denoise) {
    ImmutableList.Builder<Integer> builder = ImmutableList.builder();
    // Hashes the row type and each leftmost key's text, then folds them with the 31-multiplier
    // scheme that List.hashCode uses. With denoise, each item's toString is hashed instead of the
    // item list, so items with the same text hash the same. Inputs are not part of the signature.
    builder.add(rowType.hashCode());
    for (RexNode r: leftMostParentJoinKeys) {
      builder.add(r.toString().hashCode());
    }
    if (!denoise) {
      builder.add(joinItems.hashCode());
    } else {
      for (OdpsJoinItem item: joinItems) {
        builder.add(item.toString().hashCode());
      }
    }
    int hashCode = 0;
    for (Integer i: builder.build()) {
      hashCode = 31 * hashCode + i;
    }
    return hashCode;
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (!(rel instanceof OdpsMultiJoin)) {
      return false;
    }
    OdpsMultiJoin other = (OdpsMultiJoin) rel;
    // Unequal signatures reject early; equal ones still need identical inputs.
    if (this.getSignature(false) != other.getSignature(false)) {
      return false;
    }
    return OdpsRelOptUtils.isIdenticalInputs(this, rel);
  }

  /**
   * @return 获取projection对应的原始表位置
   */
  public Mappings.TargetMapping referenceOriginMapping() {
    // Maps each output column to the index of the input it comes from. Example: inputs of 2 and 3
    // fields map columns 0 and 1 to 0, and columns 2 to 4 to 1; both source and target counts are
    // the total width, 5.
    int offset = 0;
    Map<Integer, Integer> mapping = Maps.newHashMap();
    for (int i = 0; i < inputs.size(); i++) {
      RelNode input = inputs.get(i);
      int fieldCount = input.getRowType().getFieldCount();
      for (int j = 0; j < fieldCount; j++) {
        mapping.put(offset + j, i);
      }
      offset += fieldCount;
    }
    return Mappings.target(mapping, offset, offset);
  }

  public boolean hasInsertedDf() {
    return insertedDf;
  }

  public void setInsertedDf(boolean insertedDf) {
    this.insertedDf = insertedDf;
  }

  public boolean joinHasherAvailable() {
    // Returns false as soon as any equality compares nulls; items without equal expressions do not
    // block it.
    for (OdpsJoinItem joinItem : joinItems) {
      List<OdpsJoinItem.EqualExprs> equalExprs = joinItem.getEqualExprs();
      if (equalExprs != null && equalExprs.stream().anyMatch(OdpsJoinItem.EqualExprs::isComparingNulls)) {
        return false;
      }
    }
    return true;
  }
}
