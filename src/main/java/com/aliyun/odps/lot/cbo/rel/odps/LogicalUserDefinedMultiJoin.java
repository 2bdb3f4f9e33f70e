/*
 * A logical node in the NONE convention whose fields are fixed at construction, except that
 * replaceInput can swap one input and setInputCollations can replace the collation list. copy
 * rebuilds the node with new inputs and the same fields. toMultiJoin builds a Calcite MultiJoin
 * from the join fields alone, so the user join data does not travel through it. The row type is
 * passed in rather than derived from the inputs.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.rel.AbstractRelNode;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.rules.MultiJoin;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;

/**
 * A user-defined join of N inputs. It holds what a Calcite MultiJoin holds (which is final, so
 * toMultiJoin hands out one for the join-order helpers) and beside that the user join info of the
 * whole join, per input the row type the user class sees, its output and parameter expressions
 * and the sort order it wants, and per join of the chain that join's own info. Expressions use
 * the positions of all inputs laid end to end.
 */
public class LogicalUserDefinedMultiJoin extends AbstractRelNode {

  /**
   * Not final, so that replaceInput can store a new list. The constructor and replaceInput both
   * store an immutable copy.
   */
  private List<RelNode> inputs;
  private final RexNode joinFilter;
  private final boolean isFullOuterJoin;
  private final List<RexNode> outerJoinConditions;
  private final ImmutableList<JoinRelType> joinTypes;
  private final List<ImmutableBitSet> projFields;
  private final ImmutableMap<Integer, ImmutableIntList> joinFieldRefCountsMap;
  private final RexNode postJoinFilter;

  private final UserDefineJoinInfo userDefineJoinInfo;
  private final List<RelDataType> inputRowType;
  private final List<List<RexNode>> inputRexNode;
  private final List<List<RexNode>> inputParamRexNode;
  /**
   * Not final, because setInputCollations replaces it after construction. copy passes on the
   * current list.
   */
  private List<RelCollation> inputCollations;
  private final List<UserDefineJoinInfo> inputJoinInfo;
  private final RelDataType allRowType;

  public LogicalUserDefinedMultiJoin(RelOptCluster cluster, List<RelNode> inputs,
                                     RexNode joinFilter, RelDataType rowType,
                                     boolean isFullOuterJoin, List<RexNode> outerJoinConditions,
                                     List<JoinRelType> joinTypes, List<ImmutableBitSet> projFields,
                                     ImmutableMap<Integer, ImmutableIntList> joinFieldRefCountsMap,
                                     RexNode postJoinFilter,
                                     UserDefineJoinInfo userDefineJoinInfo,
                                     List<RelDataType> inputRowType,
                                     List<List<RexNode>> inputRexNode,
                                     List<List<RexNode>> inputParamRexNode,
                                     List<RelCollation> inputCollations,
                                     List<UserDefineJoinInfo> inputJoinInfo,
                                     RelDataType allRowType) {
    super(cluster, cluster.traitSetOf(Convention.NONE));
    this.inputs = ImmutableList.copyOf(inputs);
    this.joinFilter = joinFilter;
    // Assigned as given rather than derived; deriveRowType returns this same field.
    this.rowType = rowType;
    this.isFullOuterJoin = isFullOuterJoin;
    // outerJoinConditions and projFields are copied into fresh lists, so later changes to the
    // caller's lists do not reach this node. The arguments from inputRowType to inputJoinInfo are
    // kept by reference.
    this.outerJoinConditions = new ArrayList<>(outerJoinConditions);
    this.joinTypes = ImmutableList.copyOf(joinTypes);
    this.projFields = new ArrayList<>(projFields);
    this.joinFieldRefCountsMap = joinFieldRefCountsMap;
    this.postJoinFilter = postJoinFilter;
    this.userDefineJoinInfo = userDefineJoinInfo;
    this.inputRowType = inputRowType;
    this.inputRexNode = inputRexNode;
    this.inputParamRexNode = inputParamRexNode;
    // A null argument becomes an empty list, so getInputCollations returns null only after
    // setInputCollations(null).
    this.inputCollations = inputCollations == null ? new ArrayList<>() : inputCollations;
    this.inputJoinInfo = inputJoinInfo;
    this.allRowType = allRowType;
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // The assertion, checked only when assertions are enabled, rejects a trait set that carries a
    // different convention. The trait set is not stored, because the constructor always uses NONE.
    assert traitSet.containsIfApplicable(Convention.NONE);
    // Only the inputs change. Every other field, including the current inputCollations, is handed
    // over as this node holds it.
    return new LogicalUserDefinedMultiJoin(getCluster(), inputs, getJoinFilter(), getRowType(),
        isFullOuterJoin(), getOuterJoinConditions(), getJoinTypes(), getProjFields(),
        getJoinFieldRefCountsMap(), getPostJoinFilter(), userDefineJoinInfo, inputRowType,
        inputRexNode, inputParamRexNode, inputCollations, inputJoinInfo, allRowType);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    for (Ord<RelNode> ord : Ord.zip(inputs)) {
      pw.input("input#" + ord.i, ord.e);
    }
    // Of the user join data, only the info's class name, inputRexNode and inputParamRexNode are
    // written. inputRowType, inputCollations, inputJoinInfo and allRowType do not appear.
    return pw.item("joinFilter", joinFilter)
        .item("isFullOuterJoin", isFullOuterJoin)
        .item("joinTypes", joinTypes)
        .item("outerJoinConditions", outerJoinConditions)
        .item("projFields", projFields)
        .itemIf("postJoinFilter", postJoinFilter, postJoinFilter != null)
        .item("inputRexNode", inputRexNode)
        .item("inputParamRexNode", inputParamRexNode)
        .item("udj", userDefineJoinInfo.getClassName());
  }

  @Override
  public List<RelNode> getInputs() {
    return inputs;
  }

  @Override
  public void replaceInput(int ordinalInParent, RelNode p) {
    // The field holds an immutable list, so the replacement is made on a mutable copy and then
    // frozen again. recomputeDigest refreshes the digest, which depends on the inputs.
    final List<RelNode> newInputs = new ArrayList<>(inputs);
    newInputs.set(ordinalInParent, p);
    inputs = ImmutableList.copyOf(newInputs);
    recomputeDigest();
  }

  @Override
  protected RelDataType deriveRowType() {
    return rowType;
  }

  /**
   * The same join as a Calcite MultiJoin.
   */
  public MultiJoin toMultiJoin() {
    // Passes the ten fields a MultiJoin takes, positionally. None of the user join info, per-input
    // row types, expressions, collations, per-join info or allRowType survive in the result.
    return new MultiJoin(getCluster(), inputs, joinFilter, rowType, isFullOuterJoin,
        outerJoinConditions, joinTypes, projFields, joinFieldRefCountsMap, postJoinFilter);
  }

  public RexNode getJoinFilter() {
    return joinFilter;
  }

  public boolean isFullOuterJoin() {
    return isFullOuterJoin;
  }

  public List<RexNode> getOuterJoinConditions() {
    return outerJoinConditions;
  }

  public List<JoinRelType> getJoinTypes() {
    return joinTypes;
  }

  public List<ImmutableBitSet> getProjFields() {
    return projFields;
  }

  public ImmutableMap<Integer, ImmutableIntList> getJoinFieldRefCountsMap() {
    return joinFieldRefCountsMap;
  }

  public RexNode getPostJoinFilter() {
    return postJoinFilter;
  }

  public UserDefineJoinInfo getUserDefineJoinInfo() {
    return userDefineJoinInfo;
  }

  public List<RelDataType> getInputRowType() {
    return inputRowType;
  }

  public List<List<RexNode>> getInputRexNode() {
    return inputRexNode;
  }

  public List<List<RexNode>> getInputParamRexNode() {
    return inputParamRexNode;
  }

  public List<RelCollation> getInputCollations() {
    return inputCollations;
  }

  /**
   * Stores the list by reference and leaves the digest as it is; explainTerms does not write
   * collations.
   */
  public void setInputCollations(List<RelCollation> inputCollations) {
    this.inputCollations = inputCollations;
  }

  public List<UserDefineJoinInfo> getInputJoinInfo() {
    return inputJoinInfo;
  }

  public RelDataType getAllRowType() {
    return allRowType;
  }
}
