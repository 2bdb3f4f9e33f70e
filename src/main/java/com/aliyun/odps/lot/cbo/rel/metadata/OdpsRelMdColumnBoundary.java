/*
 * Computes, for a node in a relational plan, the range of values that one of its output columns
 * can take. Calcite's reflective provider picks the getColumnBoundary overload that best matches
 * the node's class. Each overload either reads table column statistics or maps the column to an
 * input column and asks the metadata query again, so the lookup walks down the plan. Filters,
 * joins and multi-joins intersect the input's range with the range their predicates allow, unions
 * combine their inputs' ranges, and aggregates pass group keys through. The overloads that recurse
 * cast the query to OdpsRelMetadataQuery, so callers must supply that type.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.plan.OdpsColMetadata;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.metadata.CyclicMetadataException;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

/**
 * Metadata handler computing the value boundary of a single output column.
 */
public class OdpsRelMdColumnBoundary implements MetadataHandler<OdpsMetadata.ColumnBoundary> {

  /**
   * Registers this handler reflectively for the ColumnBoundary getColumnBoundary(Integer) method,
   * so provider chains can include it as SOURCE.
   */
  public static final RelMetadataProvider SOURCE = ReflectiveRelMetadataProvider.reflectiveSource(
      Types.lookupMethod(OdpsMetadata.ColumnBoundary.class, "getColumnBoundary", Integer.class),
      new OdpsRelMdColumnBoundary());

  /**
   * Union inputs share column positions, so the same inputRef is asked of each input. The result
   * starts at EMPTY_BOUNDARY and each input's range is unioned in. One input with no boundary or
   * an unbounded one makes the whole result INFINITY_BOUNDARY at once. For example, inputs bounded
   * [1,5] and [10,20] give their union. A union with no inputs stays EMPTY_BOUNDARY.
   */
  public Boundary getColumnBoundary(Union rel, RelMetadataQuery mq, Integer inputRef) {
    assert mq instanceof OdpsRelMetadataQuery;
    Boundary ret = Boundary.EMPTY_BOUNDARY;
    for (RelNode input : rel.getInputs()) {
      Boundary boundary = ((OdpsRelMetadataQuery) mq).getColumnBoundary(input, inputRef);
      if (boundary == null || boundary.isAll()) {
        return Boundary.INFINITY_BOUNDARY;
      }
      ret = ret.union(boundary);
    }
    return ret;
  }

  /**
   * Asks the table for statistics on the single column named at position inputRef. If there are no
   * statistics, or they carry no boundary, the column is treated as unbounded.
   */
  public Boundary getColumnBoundary(TableScan rel, RelMetadataQuery mq, Integer inputRef) {
    OdpsRelOptTable oTable = (OdpsRelOptTable) rel.getTable();
    List<OdpsColMetadata> metadatas = oTable.getColStats(
        ImmutableList.of(rel.getRowType().getFieldList().get(inputRef).getName()),
        false,
        null);
    if (metadatas == null || metadatas.isEmpty()) {
      return Boundary.INFINITY_BOUNDARY;
    }
    assert metadatas.size() == 1;
    Boundary ret = metadatas.get(0).getBoundary();
    if (ret == null) {
      return Boundary.INFINITY_BOUNDARY;
    }
    return ret;
  }


  /**
   * Boundary of the input column, narrowed by the join condition.
   */
  public Boundary getColumnBoundary(Join rel, RelMetadataQuery mq, Integer inputRef) {
    // The key of the returned pair, the input index, is not needed here. The join condition is
    // written over the join's combined row, so inputRef indexes it directly.
    Pair<Integer,Boundary> inputBoundaryPair = getColumnBoundaryFromInput(rel, mq, inputRef);
    Boundary inputBoundary = inputBoundaryPair.getValue();

    if (rel.getCondition() != null) {
      Boundary predBoundary =  calculatePredBoundary(
          rel.getCondition(),
          inputRef,
          rel.getCluster());
      inputBoundary = inputBoundary.intersect(predBoundary);
    }

    return inputBoundary;
  }

  /**
   * Boundary of the input column, narrowed by the filter condition.
   */
  public Boundary getColumnBoundary(Filter rel, RelMetadataQuery mq, Integer inputRef) {
    Pair<Integer,Boundary> inputBoundaryPair = getColumnBoundaryFromInput(rel, mq, inputRef);
    Boundary inputBoundary = inputBoundaryPair.getValue();

    // A filter's row is its input's row, so inputRef addresses both the input column and the
    // column in the condition.
    Boundary predBoundary =  calculatePredBoundary(
          rel.getCondition(),
          inputRef,
          rel.getCluster());

    inputBoundary = inputBoundary.intersect(predBoundary);
    return inputBoundary;
  }

  /**
   * Keeps only the part of the predicate that references inputRef and rewrites it in disjunctive
   * normal form. In each disjunct, the conjuncts' extracted ranges are intersected, starting from
   * INFINITY_BOUNDARY. The disjuncts' results are then unioned, starting from EMPTY_BOUNDARY. For
   * example, (x > 1 AND x < 5) OR x = 10 intersects the ranges from x > 1 and x < 5, then unions
   * that with the range from x = 10.
   */
  private Boundary calculatePredBoundary(RexNode pred, Integer inputRef, RelOptCluster cluster) {
    RexBuilder rexBuilder = cluster.getRexBuilder();
    Pair<RexNode,RexNode> interestedPredPair =
        OdpsRelOptUtils.extractInterestedPred(cluster, pred,
            new OdpsRelOptUtils.RefInputPredRexNodeChecker(ImmutableBitSet.of(inputRef)));

    //1. transform the predicate to DNF
    if (interestedPredPair.getKey() == null) {
      // No part of the predicate concerns this column, so it cannot narrow the range.
      return Boundary.INFINITY_BOUNDARY;
    }

    ImmutableList<RexNode> disjunctions =
        RexUtil.flattenOr(ImmutableList.of(
            RexUtil.toDnf(rexBuilder, interestedPredPair.getKey())));

    if (disjunctions == null) {
      return Boundary.INFINITY_BOUNDARY;
    }
    Boundary predBoundary = Boundary.EMPTY_BOUNDARY;
    for (RexNode disjunction : disjunctions) {
      //2. transform disjunction to conjunction
      ImmutableList<RexNode> conjunctions = RexUtil.flattenAnd(ImmutableList.of(disjunction));
      Boundary tmp = Boundary.INFINITY_BOUNDARY;
      for (RexNode conjunction : conjunctions) {
        Boundary predBoundaryCalculated = OdpsRelOptUtils.doExtractor(conjunction);

        //3. intersect each predicate
        if (predBoundaryCalculated != null && !predBoundaryCalculated.isAll()) {
          // A conjunct that yields nothing or an unbounded range is skipped. A disjunct made only
          // of such conjuncts therefore contributes INFINITY_BOUNDARY to the union.
          tmp = tmp.intersect(predBoundaryCalculated);
        }
      }
      //4. union the result
      predBoundary = predBoundary.union(tmp);
    }
    return predBoundary;
  }

  /**
   * Only the filters local to the input that owns the column narrow its range. The first input
   * uses the left filter of join item 0. Input i > 0 uses the right filter of item i-1, plus the
   * left filter of item i if that item exists. With three inputs and two items, input 1 takes item
   * 0's right and item 1's left filter, and input 2 takes only item 1's right filter.
   */
  public Boundary getColumnBoundary(OdpsMultiJoin rel, RelMetadataQuery mq, Integer inputRef) {
    Pair<Integer,Boundary> inputInfo = getColumnBoundaryFromInput(rel, mq, inputRef);

    Integer indexOfInput = inputInfo.getKey();
    Boundary inputBoundary = inputInfo.getValue();

    List<RexNode> local = Lists.newArrayList();
    if (indexOfInput == 0) {
      local.addAll(rel.getJoinItems().get(indexOfInput).getLeftFilter());
    } else {
      local.addAll(rel.getJoinItems().get(indexOfInput - 1).getRightFilter());
      if (indexOfInput < rel.getJoinItems().size()) {
        local.addAll(rel.getJoinItems().get(indexOfInput).getLeftFilter());
      }
    }

    RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
    if (!local.isEmpty()) {
      // A single filter is used as it is; several are joined with AND so that
      // calculatePredBoundary sees one predicate.
      RexNode predicate = (local.size() == 1) ? local.get(0) : rexBuilder.makeCall(SqlStdOperatorTable.AND, local);
      Boundary predBoundary = calculatePredBoundary(predicate, inputRef, rel.getCluster());
      inputBoundary = inputBoundary.intersect(predBoundary);
    }
    return inputBoundary;
  }

  /**
   * Output position i below the group count maps to the i-th column of the group set. For example,
   * with group set {2,5}, output 1 reads input column 5. Output 2 is an aggregate call, and its
   * range is unknown.
   */
  public Boundary getColumnBoundary(OdpsLogicalAggregate rel, RelMetadataQuery mq,
      int inputRef) {
    // group key always comes first
    if (inputRef >= rel.getGroupCount()) {
      return Boundary.INFINITY_BOUNDARY;
    }
    int target = rel.getGroupSet().asList().get(inputRef);
    return ((OdpsRelMetadataQuery)mq).getColumnBoundary(
        rel.getInput(),
        target);
  }

  /**
   * Same group-key mapping as the logical aggregate, applied to any AbstractAggregate subclass.
   */
  public Boundary getColumnBoundary(AbstractAggregate rel, RelMetadataQuery mq,
      int inputRef) {
    // group key always comes first
    if (inputRef >= rel.getGroupCount()) {
      return Boundary.INFINITY_BOUNDARY;
    }
    int target = rel.getGroupSet().asList().get(inputRef);
    return ((OdpsRelMetadataQuery)mq).getColumnBoundary(
        rel.getInput(),
        target);
  }

  /**
   * Same group-key mapping for the sorted physical aggregate.
   */
  public Boundary getColumnBoundary(OdpsPhysicalSortedAggregate rel, RelMetadataQuery mq,
      int inputRef) {
    // group key always comes first
    if (inputRef >= rel.getGroupCount()) {
      return Boundary.INFINITY_BOUNDARY;
    }
    int target = rel.getGroupSet().asList().get(inputRef);
    return ((OdpsRelMetadataQuery)mq).getColumnBoundary(
        rel.getInput(),
        target);
  }

  /**
   * Same group-key mapping for the hash physical aggregate.
   */
  public Boundary getColumnBoundary(OdpsPhysicalHashAggregate rel, RelMetadataQuery mq,
      int inputRef) {
    // group key always comes first
    if (inputRef >= rel.getGroupCount()) {
      return Boundary.INFINITY_BOUNDARY;
    }
    int target = rel.getGroupSet().asList().get(inputRef);
    return ((OdpsRelMetadataQuery)mq).getColumnBoundary(
        rel.getInput(),
        target);
  }

    /**
     * Walks the inputs, adding up their field counts, to find the input that owns inputRef. It
     * returns that input's index with the boundary of the column's local position. For example,
     * with inputs of 3 and 4 fields, inputRef 5 gives index 1 and local column 2. If no input owns
     * the column, the index equals the input count and the boundary is INFINITY_BOUNDARY.
     */
    private Pair<Integer,Boundary> getColumnBoundaryFromInput(RelNode rel, RelMetadataQuery mq, Integer inputRef) {
    int startIndex = 0;
    int indexOfInput = 0;
    Boundary ret = Boundary.INFINITY_BOUNDARY;
    for (indexOfInput = 0; indexOfInput < rel.getInputs().size(); indexOfInput++) {
      RelNode input = rel.getInputs().get(indexOfInput);
      if (inputRef < startIndex + input.getRowType().getFieldCount()) {
        ret = ((OdpsRelMetadataQuery)mq).getColumnBoundary(input, inputRef - startIndex);
        break;
      } else {
        startIndex += input.getRowType().getFieldCount();
      }
    }
    return Pair.of(indexOfInput, ret);
  }

  /**
   * Boundary of a projected column; only plain input references are traced.
   */
  public Boundary getColumnBoundary(Project rel, RelMetadataQuery mq, Integer inputRef) {
    // Only a projection that directly forwards an input column is traced. Any computed expression
    // is treated as unbounded.
    assert (mq instanceof OdpsRelMetadataQuery);
    Boundary ret =  Boundary.INFINITY_BOUNDARY;
    RexNode expr = rel.getChildExps().get(inputRef);
    if (expr instanceof RexInputRef) {
      ret = ((OdpsRelMetadataQuery)mq).getColumnBoundary(
          rel.getInput(),
          ((RexInputRef) expr).getIndex());
    }
    return ret;
  }


  /**
   * Boundary from the best rel of the subset, or else the first member giving a bounded result.
   */
  public Boundary getColumnBoundary(RelSubset rel, RelMetadataQuery mq, Integer inputRef) {
    // The subset's best rel is used when one has been chosen.
    assert mq instanceof OdpsRelMetadataQuery;

    if (rel.getBest() != null) {
      return ((OdpsRelMetadataQuery) mq).getColumnBoundary(rel.getBest(), inputRef);
    }

    // With no best rel, members are tried in order, skipping those whose result is missing or
    // unbounded, or whose metadata request loops back on itself (CyclicMetadataException). If no
    // member is bounded, the last member's result is returned, and it may be null or unbounded. An
    // empty subset gives INFINITY_BOUNDARY.
    Boundary ret = Boundary.INFINITY_BOUNDARY;
    for (RelNode sRel : rel.getRels()) {
      try {
        ret = ((OdpsRelMetadataQuery)mq).getColumnBoundary(sRel, inputRef);
        if (ret == null || ret.isAll()) {
          continue;
        }
        break;
      } catch (CyclicMetadataException e) {
        continue;
      }
    }
    return ret;
  }

  /**
   * Fallback for node types with no more specific overload: nothing is known about the range.
   */
  public Boundary getColumnBoundary(RelNode rel, RelMetadataQuery mq, Integer inputRef) {
    return Boundary.INFINITY_BOUNDARY;
  }

  @Override
  public MetadataDef<OdpsMetadata.ColumnBoundary> getDef() {
    // Links this handler to the ColumnBoundary metadata definition that the reflective source
    // dispatches on.
    return OdpsMetadata.ColumnBoundary.DEF;
  }
}
