package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.utils.ColumnPruneUtil;
import com.google.common.collect.ImmutableList;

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
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.MappingType;
import org.apache.calcite.util.mapping.Mappings;

/**
 * A logical join of N inputs, flattened from a left-deep chain of binary joins so that the join
 * order can be chosen afresh.
 *
 * <p>Positions: the "input" positions number the fields of all inputs one after another; the
 * "parent" positions leave out the fields of inputs joined by a semi or anti join, which the join
 * does not output. The output row is the parent fields that postProjects keeps (all of them when
 * postProjects is null).
 *
 * <p>The chain the node came from is kept: originConditions.get(i) and originJoinTypes.get(i) join
 * the inputs before input i + 1 to input i + 1; the condition is written in the parent fields of
 * those earlier inputs followed by the fields of input i + 1.
 */
public class MultiJoin extends AbstractRelNode {

  /**
   * Not final because replaceInput swaps in a new list.
   */
  protected ImmutableList<RelNode> inputs;
  protected final RexNode joinFilter;
  protected final boolean isFullOuterJoin;
  protected final ImmutableList<RexNode> outerJoinConditions;
  protected final ImmutableList<JoinRelType> joinTypes;
  protected final ImmutableBitSet postProjects;
  protected final ImmutableList<RexNode> originConditions;
  protected final ImmutableList<JoinRelType> originJoinTypes;
  protected final ImmutableList<Boolean> isSmallTables;

  /**
   * @param joinFilter          conjunction of the inner join conditions, in input positions
   * @param isFullOuterJoin     whether the (two-input) join is a full outer join
   * @param outerJoinConditions per input, the condition of the outer join that adds it, or TRUE
   * @param joinTypes           per input, INNER or the type of the join that adds it
   * @param postProjects        parent positions the output keeps, or null for all
   * @param originConditions    condition of each join of the original chain
   * @param originJoinTypes     type of each join of the original chain
   * @param isSmallTables       per input, whether it is a small (broadcast) table, or null
   */
  public MultiJoin(RelOptCluster cluster, List<RelNode> inputs, RexNode joinFilter,
                   RelDataType rowType, boolean isFullOuterJoin,
                   List<RexNode> outerJoinConditions, List<JoinRelType> joinTypes,
                   ImmutableBitSet postProjects, List<RexNode> originConditions,
                   List<JoinRelType> originJoinTypes, List<Boolean> isSmallTables) {
    super(cluster, cluster.traitSetOf(Convention.NONE));
    this.inputs = ImmutableList.copyOf(inputs);
    this.joinFilter = joinFilter;
    this.rowType = rowType;
    this.isFullOuterJoin = isFullOuterJoin;
    this.outerJoinConditions = ImmutableList.copyOf(outerJoinConditions);
    this.joinTypes = ImmutableList.copyOf(joinTypes);
    this.postProjects = postProjects;
    this.originConditions = ImmutableList.copyOf(originConditions);
    this.originJoinTypes = ImmutableList.copyOf(originJoinTypes);
    // Null means the flags are unknown; isSmallTable then answers false for every input.
    this.isSmallTables = isSmallTables == null ? null : ImmutableList.copyOf(isSmallTables);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    assert traitSet.containsIfApplicable(Convention.NONE);
    return new MultiJoin(getCluster(), inputs, joinFilter, rowType, isFullOuterJoin,
        outerJoinConditions, joinTypes, postProjects, originConditions, originJoinTypes,
        isSmallTables);
  }

  @Override
  public List<RelNode> getInputs() {
    return inputs;
  }

  @Override
  public void replaceInput(int ordinalInParent, RelNode p) {
    final List<RelNode> newInputs = new ArrayList<>(inputs);
    newInputs.set(ordinalInParent, p);
    inputs = ImmutableList.copyOf(newInputs);
    recomputeDigest();
  }

  @Override
  protected RelDataType deriveRowType() {
    return rowType;
  }

  @Override
  public RelNode accept(RexShuttle shuttle) {
    RexNode newJoinFilter = joinFilter.accept(shuttle);
    List<RexNode> newOuterJoinConditions = shuttle.apply(outerJoinConditions);
    List<RexNode> newOriginConditions = shuttle.apply(originConditions);
    // The node is reused only when the shuttle hands back the very same filter and lists.
    if (newJoinFilter == joinFilter && newOuterJoinConditions == outerJoinConditions
        && newOriginConditions == originConditions) {
      return this;
    }
    // The row type is kept as it was, so the shuttle must not change any field type or position.
    return new MultiJoin(getCluster(), inputs, newJoinFilter, rowType, isFullOuterJoin,
        newOuterJoinConditions, joinTypes, postProjects, newOriginConditions, originJoinTypes,
        isSmallTables);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw);
    for (Ord<RelNode> ord : Ord.zip(inputs)) {
      pw.input("input#" + ord.i, ord.e);
    }
    return pw.item("joinFilter", joinFilter)
        .item("isFullOuterJoin", isFullOuterJoin)
        .item("joinTypes", joinTypes)
        .item("outerJoinConditions", outerJoinConditions)
        .item("originJoinTypes", originJoinTypes)
        .item("originConditions", originConditions)
        .itemIf("postProjects", postProjects, postProjects != null);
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

  public ImmutableBitSet getPostProjects() {
    return postProjects;
  }

  public List<RexNode> getOriginConditions() {
    return originConditions;
  }

  public List<JoinRelType> getOriginJoinTypes() {
    return originJoinTypes;
  }

  public List<Boolean> getIsSmallTables() {
    return isSmallTables;
  }

  /**
   * The input positions of the given output columns.
   */
  public ImmutableBitSet getInternalProjects(ImmutableBitSet outputColumns) {
    // Output to parent positions. For example, postProjects {0, 2, 5} and outputColumns {1, 2}
    // give parent {2, 5}. An output column past the kept count throws.
    ImmutableBitSet parentColumns = outputColumns;
    if (postProjects != null) {
      final List<Integer> kept = postProjects.asList();
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      for (int column : outputColumns) {
        builder.set(kept.get(column));
      }
      parentColumns = builder.build();
    }
    // With one input there is no join, so parent and input positions are the same.
    if (inputs.size() < 2) {
      return parentColumns;
    }
    // Parent positions skip semi and anti joined fields; this map puts those fields back in to get
    // input positions.
    Pair<Mapping, Mapping> maps = ColumnPruneUtil.getSemiJoinMaps(inputs, originJoinTypes);
    if (maps.left == null) {
      return parentColumns;
    }
    return ColumnPruneUtil.fixBitSet(parentColumns, maps.left);
  }

  /**
   * Whether input i is a small (broadcast) table; false when the flags are not known.
   */
  public boolean isSmallTable(int i) {
    // Out-of-range indexes and null entries both read as false.
    return isSmallTables != null && i >= 0 && i < isSmallTables.size()
        && Boolean.TRUE.equals(isSmallTables.get(i));
  }

  /**
   * Whether any input is added by a left, right or full outer join.
   */
  public boolean hasOuterJoin() {
    if (isFullOuterJoin) {
      return true;
    }
    // Both the flattened types and the original chain are checked. SEMI and ANTI generate no nulls
    // on either side, so they do not count.
    for (JoinRelType t : joinTypes) {
      if (t.generatesNullsOnLeft() || t.generatesNullsOnRight()) {
        return true;
      }
    }
    for (JoinRelType t : originJoinTypes) {
      if (t.generatesNullsOnLeft() || t.generatesNullsOnRight()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps input positions (the fields of all inputs one after another) to output positions. Fields
   * of semi/anti-joined inputs and fields postProjects drops have no target.
   */
  public Mapping getOutputMapping() {
    int inputFieldCount = 0;
    for (RelNode input : inputs) {
      inputFieldCount += input.getRowType().getFieldCount();
    }
    // Partial: a source may be left without a target. There are as many sources as fields in all
    // inputs and as many targets as output fields.
    Mapping mapping = Mappings.create(MappingType.PARTIAL_FUNCTION, inputFieldCount,
        getRowType().getFieldCount());
    List<Integer> kept = postProjects == null ? null : postProjects.asList();
    int inputPos = 0;
    int parentPos = 0;
    for (int i = 0; i < inputs.size(); i++) {
      int n = inputs.get(i).getRowType().getFieldCount();
      // originJoinTypes.get(i - 1) is the join that adds input i. Inputs past the end of the chain
      // are treated as not semi joined.
      boolean semi = i > 0 && i - 1 < originJoinTypes.size()
          && (originJoinTypes.get(i - 1) == JoinRelType.SEMI
              || originJoinTypes.get(i - 1) == JoinRelType.ANTI);
      // inputPos advances for every field, including skipped ones, while parentPos advances only
      // for fields the join outputs.
      for (int j = 0; j < n; j++, inputPos++) {
        if (semi) {
          continue;
        }
        // With postProjects {0, 2, 5}, parent 5 maps to output 2, and parent 1 gives -1 and stays
        // unmapped.
        int out = kept == null ? parentPos : kept.indexOf(parentPos);
        // The bound keeps set from failing when the row type is narrower than the parent fields.
        if (out >= 0 && out < mapping.getTargetCount()) {
          mapping.set(inputPos, out);
        }
        parentPos++;
      }
    }
    return mapping;
  }
}
