/*
 * Traces an expression over a node's output columns back to expressions over base-table columns
 * (RexTableInputRef), adding cases to Calcite's lineage handler for ODPS table scans, aggregates
 * and multi-way joins. Each case finds the input columns the expression uses and asks the children
 * for their lineage through the metadata query. It then maps each used reference to its set of
 * origin expressions, which createAllPossibleExpressions expands. A null from any step means the
 * lineage is unknown and is returned at once. The multi-join case also renumbers table references
 * so that repeated scans of one table stay distinct.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.OdpsRelTableRef;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdExpressionLineage;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexTableInputRef;
import org.apache.calcite.rex.RexTableInputRef.RelTableRef;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsRelMdExpressionLineage extends RelMdExpressionLineage {

  /**
   * Binds Calcite's built-in expression lineage method to this instance, so reflection finds both
   * these overloads and the inherited ones.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.EXPRESSION_LINEAGE.method,
          new OdpsRelMdExpressionLineage());

  /**
   * Returns the input column indices the expression references, e.g. $0 + $3 gives {0,3}; the
   * field set handed to InputFinder is filled but not returned.
   */
  private static ImmutableBitSet extractInputRefs(RexNode expr) {
    Set<RelDataTypeField> inputExtraFields = new LinkedHashSet<>();
    RelOptUtil.InputFinder inputFinder = new RelOptUtil.InputFinder(inputExtraFields);
    expr.accept(inputFinder);
    return inputFinder.inputBitSet.build();
  }

  @Override
  public Set<RexNode> getExpressionLineage(TableScan rel, RelMetadataQuery mq, RexNode outputExpression) {
    RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
    // Scan output column idx reads table column getProjects().get(idx), and the mapping keys below
    // are built at that table position, not at idx.
    ImmutableBitSet inputFieldsUsed = extractInputRefs(outputExpression);
    Map<RexInputRef, Set<RexNode>> mapping = new LinkedHashMap<>();
    for (int idx : inputFieldsUsed) {
      // Every scan's table reference uses entity number 0; the multi-join case shifts numbers when
      // one table occurs more than once.
      RexNode inputRef = RexTableInputRef.of(
          OdpsRelTableRef.of((OdpsRelOptTable) rel.getTable(), 0),
          rel.getCluster().getRexBuilder().makeInputRef(rel.getRowType().getFieldList().get(idx).getType(),
                                                        ((OdpsRelOptTable)rel.getTable()).getProjects().get(idx)));
      RexInputRef ref = rel.getCluster().getRexBuilder().makeInputRef(rel.getRowType().getFieldList().get(idx).getType(),
                                                                      ((OdpsRelOptTable)rel.getTable()).getProjects().get(idx));
      mapping.put(ref, ImmutableSet.of(inputRef));
    }
    // The expression is rewritten with the same projects list that positioned the mapping keys,
    // before expansion.
    outputExpression = outputExpression.accept(OdpsRelOptUtils.shuffle(
        rel.getCluster().getRexBuilder(), rel.getRowType(),
        ((OdpsRelOptTable)rel.getTable()).getProjects()));
    return createAllPossibleExpressions(rexBuilder, outputExpression, mapping);
  }

  public Set<RexNode> getExpressionLineage(AbstractAggregate rel,
                                           RelMetadataQuery mq, RexNode outputExpression) {
    // Extract input fields referenced by expression
    final RelNode input = rel.getInput();
    final RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
    // Every used column is checked before any child is queried, so one untraceable column returns
    // null without recursing.
    final ImmutableBitSet inputFieldsUsed = extractInputRefs(outputExpression);
    // Infer column origin expressions for given references
    for (int idx : inputFieldsUsed) {
      final AbstractAggregate.Lineage lineage = rel.lineageOf(idx);
      if (lineage.inputReference == null) {
        return null;
      }
    }
    final Map<RexInputRef, Set<RexNode>> mapping = new LinkedHashMap<>();
    for (int idx : inputFieldsUsed) {
      // Each output column idx is looked up in the input at the position lineageOf gives, and the
      // child's origin expressions are keyed by the aggregate's own ref for idx.
      final RexInputRef inputRef = RexInputRef.of(rel.lineageOf(idx).inputReference,
                                                  input.getRowType().getFieldList());
      final Set<RexNode> originalExprs =
          mq.getExpressionLineage(input, inputRef);
      if (originalExprs == null) {
        return null;
      }
      final RexInputRef ref = RexInputRef.of(idx, rel.getRowType().getFieldList());
      mapping.put(ref, originalExprs);
    }
    return createAllPossibleExpressions(rexBuilder, outputExpression, mapping);
  }


  public Set<RexNode> getExpressionLineage(MultiJoin rel, RelMetadataQuery mq, RexNode outputExpression) {
    RexBuilder rexBuilder = rel.getCluster().getRexBuilder();
    // indexOfInput maps each input's exclusive end column to the input's index, and inputRowCount
    // maps each input to its cumulative end; e.g. inputs of 3, 0 and 4 fields give {3:0, 7:2} and
    // {0:3, 1:3, 2:7}.
    TreeMap<Integer, Integer> indexOfInput = Maps.newTreeMap();
    Map<Integer, Integer> inputRowCount = Maps.newHashMap();
    int nLeftColumns = 0;
    for (int i = 0; i < rel.getInputs().size(); ++i) {
      int n = rel.getInput(i).getRowType().getFieldCount();
      // An input with no fields would share the previous input's end and overwrite its entry, so
      // it is left out.
      if (n > 0) {
        indexOfInput.put(nLeftColumns + n, i);
      }
      inputRowCount.put(i, nLeftColumns + n);
      nLeftColumns += n;
    }

    // With post projects, the expression is rewritten through them before its references are
    // collected.
    if (rel.getPostProjects() != null) {
      outputExpression = outputExpression.accept(OdpsRelOptUtils.shuffle(
          rel.getCluster().getRexBuilder(), rel.getRowType(),
          rel.getPostProjects().asList()));
    }
    final ImmutableBitSet inputFieldsUsed = extractInputRefs(outputExpression);
    // Join type i is checked against inputs i-1 and i only: [leftStart, leftEnd) is input i-1's
    // block and [leftEnd, rightEnd) input i's; e.g. fields 3, 2, 4 and a LEFT join at i=2 reject
    // any reference in [5,9). Index 0 of the join types is never read.
    for (int i = 1; i < rel.getJoinTypes().size(); i++) {
      JoinRelType type = rel.getJoinTypes().get(i);
      int leftStart = inputRowCount.getOrDefault(i - 2, 0);
      int leftEnd = inputRowCount.get(i - 1);
      int rightEnd = inputRowCount.get(i);
      if (type.isOuterJoin()) {
        if (type == JoinRelType.LEFT) {
          ImmutableBitSet rightFields = ImmutableBitSet.range(leftEnd, rightEnd);
          // In case left outer join, the right input references can not be pushed to
          // the children operators
          if (inputFieldsUsed.intersects(rightFields)) {
            return null;
          }
        } else if (type == JoinRelType.RIGHT) {
          ImmutableBitSet leftFields = ImmutableBitSet.range(leftStart, leftEnd);
          // In case right outer join, the left input references can not be pushed to
          // the children operators
          if (inputFieldsUsed.intersects(leftFields)) {
            return null;
          }
        } else {
          // The remaining outer type is FULL, where neither side's references can be traced.
          return null;
        }
      }
    }

    // Gather table references
    final Set<RelTableRef> leftTableRefs = mq.getTableReferences(rel.getInput(0));
    if (leftTableRefs == null) {
      // Bail out
      return null;
    }
    final Multimap<List<String>, RelTableRef> qualifiedNamesToRefs = HashMultimap.create();
    // currentTablesMapping keeps growing across inputs, so each swap below also applies
    // renumberings made for earlier inputs.
    final Map<RelTableRef, RelTableRef> currentTablesMapping = new HashMap<>();
    for (RelTableRef leftRef : leftTableRefs) {
      qualifiedNamesToRefs.put(leftRef.getQualifiedName(), leftRef);
    }

    // Infer column origin expressions for given references
    final RelDataType fullRowType = OdpsRelOptUtils.createJoinType(rexBuilder.getTypeFactory(),
                                                            rel.getInputs().stream().map(RelNode::getRowType)
                                                                .collect(Collectors.toList()),
                                                            null,
                                                            ImmutableList.<RelDataTypeField>of());


    final Map<RexInputRef, Set<RexNode>> mapping = new LinkedHashMap<>();
    int originInput = 1;
    for (int idx : inputFieldsUsed) {
      // higherEntry finds the first input whose end is above idx, i.e. the input holding idx: with
      // ends {3:0, 7:2}, idx 5 gives input 2. Bit-set order is ascending, so input indices never
      // decrease in this loop.
      Map.Entry<Integer, Integer> entry = indexOfInput.higherEntry(idx);
      if (entry == null) {
        return null;
      }

      int input = entry.getValue();
      if (input == 0) {
        // 在左表，直接求 expressionLineage
        final RexInputRef inputRef = RexInputRef.of(idx, rel.getInput(input).getRowType().getFieldList());
        final Set<RexNode> originalExprs = mq.getExpressionLineage(rel.getInput(input), inputRef);
        if (originalExprs == null) {
          return null;
        }
        mapping.put(RexInputRef.of(idx, fullRowType), originalExprs);
      } else {
        // 在右表，先求 expressionLineage 然后替换 RelTableRef
        final RexInputRef inputRef = RexInputRef.of(idx - inputRowCount.get(input - 1),
                                                    rel.getInput(input).getRowType().getFieldList());
        final Set<RexNode> originalExprs =  mq.getExpressionLineage(rel.getInput(input), inputRef);
        if (originalExprs == null) {
          return null;
        }

        // Inputs from originInput up to this one are registered, including any with no used
        // columns, so numbering counts every earlier scan.
        for (int i = originInput; i <= input; ++i) {
          Set<RelTableRef> rightTableRefs = mq.getTableReferences(rel.getInput(i));
          if (rightTableRefs == null) {
            return null;
          }
          for (RelTableRef rightRef : rightTableRefs) {
            // In case of duplicates, we include a shift
            int shift = 0;
            Collection<RelTableRef> lRefs = qualifiedNamesToRefs.get(rightRef.getQualifiedName());
            if (lRefs != null) {
              shift = lRefs.size();
            }
            currentTablesMapping.put(
                rightRef,
                OdpsRelTableRef.of(
                    (OdpsRelOptTable) rightRef.getTable(), shift + rightRef.getEntityNumber()));
          }
          // Registers the renumbered refs so scans of the same table in later inputs shift past
          // them too.
          for (final RelTableRef newRef : currentTablesMapping.values()) {
            qualifiedNamesToRefs.put(newRef.getQualifiedName(), newRef);
          }
        }
        // Swap to the right references
        final Set<RexNode> updatedExprs = ImmutableSet.copyOf(
            Iterables.transform(
                originalExprs,
                e -> RexUtil.swapTableReferences(
                    rexBuilder, e, currentTablesMapping)));
        // The swapped expressions go under the ref at idx over the combined row type.
        mapping.put(RexInputRef.of(idx, fullRowType), updatedExprs);
      }
      // The next pass starts after the current input, so each input's tables are registered once.
      originInput = input + 1;
    }
    return createAllPossibleExpressions(rexBuilder, outputExpression, mapping);
  }


  /**
   * Opens Calcite's (protected) expansion of an expression over all combinations of the origin
   * expressions of the input references it uses, for OdpsRelMdAllPredicates.
   */
  public static Set<RexNode> createAllPossibleExpressions(RexBuilder rexBuilder, RexNode expr,
      Map<RexInputRef, Set<RexNode>> mapping) {
    // Calcite substitutes every combination: refs with 2 and 3 origin expressions yield up to 6
    // results.
    return RelMdExpressionLineage.createAllPossibleExpressions(rexBuilder, expr, mapping);
  }
}
