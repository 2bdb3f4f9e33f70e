/*
 * Pushes a dynamic filter into one input of a multi-join under a HepPlanner; conditional map joins
 * are excluded. getSourceSide finds the single input whose column range holds all the keys and
 * that input's offset in the join row. onMatch shifts the keys by that offset and places the
 * filter on that input. For a consumer, the join is rebuilt around the filtered input. When every
 * key is also a join key of that input, getInferredSides and getEqualRef follow equality chains to
 * add consumers, with the same filter source and producer id, on the other inputs. For any other
 * endpoint type, the filter copy on the chosen input replaces the whole join.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class DynamicFilterJoinTransposeRule extends OdpsRelOptRule {

  public static final DynamicFilterJoinTransposeRule INSTANCE =
      new DynamicFilterJoinTransposeRule(
          operand(
              OdpsPhysicalDynamicFilter.class,
              operandJ(OdpsMultiJoin.class,
                       OdpsRel.CONVENTION,
                       join -> !(join instanceof OdpsPhysicalConditionalMapJoin), any())),
          "DynamicFilterJoinTransposeRule");

  /**
   * Marks "no usable input": the flag is false and the index and offset are -1.
   */
  private static final Triple<Boolean, Integer, Integer> NO_FIT_INPUT = Triple.of(false, -1, -1);

  public DynamicFilterJoinTransposeRule(RelOptRuleOperand operand, String description) {
    super(operand, description);
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    return call.getPlanner() instanceof HepPlanner;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalDynamicFilter df = call.rel(0);
    OdpsMultiJoin join = call.rel(1);
    // Null-generating inputs are only ruled out for consumers, since filtering such an input would
    // not remove its null-padded rows.
    Pair<Triple<Boolean, Integer, Integer>, Boolean> sourceSide =
        getSourceSide(join, df.getKeys(), df.getType() == OdpsPhysicalDynamicFilter.EndPointType.CONSUMER);
    boolean canApply = sourceSide.getKey().getLeft();
    int targetInputIndex = sourceSide.getKey().getMiddle();
    int offset = sourceSide.getKey().getRight();
    if (!canApply) {
      return;
    }

    // Turns join-row positions into the chosen input's positions: with inputs of 3, 4 and 5
    // fields, keys [4, 5] fall in input 1 at offset 3 and become [1, 2].
    List<Integer> newKeys = df.getKeys().stream().map(key -> key - offset).collect(Collectors.toList());
    RelNode newNode = df.copy(join.getInput(targetInputIndex), df.getFilterSrc(), newKeys);

    if (df.getType() == OdpsPhysicalDynamicFilter.EndPointType.CONSUMER) {
      List<RelNode> newInputs = Lists.newArrayList();
      LinkedHashMultimap<Integer, Integer> inferredSides = LinkedHashMultimap.create();
      // Extra consumers are inferred only when all keys are join keys of the source input.
      if (sourceSide.right) {
        inferredSides = getInferredSides(join, targetInputIndex, Sets.newHashSet(df.getKeys()));
      }
      for (int i = 0; i < join.getInputs().size(); i++) {
        if (i == targetInputIndex) {
          newInputs.add(newNode);
        } else {
          if (inferredSides.containsKey(i)) {
            // Each inferred consumer takes that input's local key positions and shares the
            // original filter source, producer id and hinted flag.
            RelNode input = DynamicFilterConsumer.create(Lists.newArrayList(inferredSides.get(i)),
                                                         join.getInput(i),
                                                         df.getFilterSrc(),
                                                         ((DynamicFilterConsumer) df).getProducerId(),
                                                         df.isHinted());
            newInputs.add(input);
          } else {
            newInputs.add(join.getInput(i));
          }
        }
      }
      newNode = join.copy(join.getTraitSet(), newInputs);
    }

    call.transformTo(newNode);
  }

  private Pair<Triple<Boolean, Integer, Integer>, Boolean> getSourceSide(
      OdpsMultiJoin join, List<Integer> keys,
      boolean considerNull) {
    // keys must not be empty, because Collections.min and max throw on an empty list; a match
    // needs the whole min..max span inside one input.
    int minOffset = Collections.min(keys);
    int maxOffset = Collections.max(keys);
    int offset = 0;
    int index = 0;
    if (minOffset >= offset
        && maxOffset < offset + join.getInput(index).getRowType().getFieldCount()) {
      // The left-most input has no join item, so its join keys come from
      // getLeftMostParentJoinKeys.
      boolean allJoinKeys = join.getLeftMostParentJoinKeys()
          .stream()
          .map(key -> OdpsRexUtil.getInputRefIndex(key)).collect(Collectors.toList()).containsAll(keys);
      return Pair.of(Triple.of(true, index, offset), allJoinKeys);
    }
    offset += join.getInput(index).getRowType().getFieldCount();
    for (OdpsJoinItem joinItem : join.getJoinItems()) {
      index++;
      // Semi-join items advance the input index but not the offset, so their columns count as
      // absent from the join's output row.
      if (joinItem.getSemiJoinType() != null) {
        continue;
      }
      if (minOffset >= offset
          && maxOffset < offset + join.getInput(index).getRowType().getFieldCount()) {
        // For a consumer, a match on a null-generating input yields no transform at all rather
        // than a later input.
        if (considerNull && join.isNullGenerating(index)) {
          return Pair.of(NO_FIT_INPUT, false);
        }
        boolean allJoinKeys = joinItem.getJoinKeys()
            .stream()
            .map(key -> OdpsRexUtil.getInputRefIndex(key)).collect(Collectors.toList()).containsAll(keys);
        return Pair.of(Triple.of(true, index, offset), allJoinKeys);
      }
      offset += join.getInput(index).getRowType().getFieldCount();
    }
    return Pair.of(NO_FIT_INPUT, false);
  }

  /**
   * Infers new dynamic filters based on equality conditions between join keys.
   * For example, consider a join with inputs (T1, T2, T3) and equality constraints $1 = $4 (T1.col1 = T2.col1)
   * and $4 = $9 (T2.col1 = T3.col1). If a dynamic filter exists on T1 ($1), we can infer filters for T2 ($4) and T3 ($9).
   *
   * The method works as follows:
   * 1. Collects connected key sets from equality constraints
   * 2. Filters sets to include only those with original dynamic filter keys
   * 3. For remaining keys, finds their corresponding input positions
   * 4. Returns a mapping of input indices to new dynamic filter keys
   *
   * @param join The join containing equality conditions
   * @param sourceIndex The index of the input with the original dynamic filter
   * @param dfKeys Set of existing dynamic filter key indices
   * @return Multimap where keys are input indices and values are sets of new filter column indices
   */
  private LinkedHashMultimap<Integer, Integer> getInferredSides(OdpsMultiJoin join, int sourceIndex, Set<Integer> dfKeys) {
    // Any non-inner join item disables inference, and an empty map is returned.
    if (join.getJoinItems().stream().anyMatch(odpsJoinItem -> odpsJoinItem.getJoinType() != JoinRelType.INNER)) {
      return LinkedHashMultimap.create();
    }
    Set<Integer> possibleConsumers = join.getApplicableConsumers(sourceIndex);
    List<Set<Integer>> equalRefs = getEqualRef(join);
    // Keeps only the equality groups that contain at least one original filter key.
    equalRefs = equalRefs.stream().filter(s -> s.stream().anyMatch(key -> dfKeys.contains(key))).collect(Collectors.toList());

    LinkedHashMultimap<Integer, Integer> inferredSides = LinkedHashMultimap.create();
    int size = join.getInputs().size();

    for (Set<Integer> joinKeys : equalRefs) {
      for (Integer key : joinKeys) {
        // Original keys already have their filter, so only the other members of a group are
        // placed.
        if (dfKeys.contains(key)) continue;
        int offset = 0;
        for (int i = 0; i < size; i++) {
          int delta = join.getInputs().get(i).getRowType().getFieldCount();
          // Keys that fall in an input not allowed as a consumer are dropped, because later inputs
          // start past them.
          if (possibleConsumers.contains(i)) {
            if (key >= offset && key < delta + offset) {
              // Stores the key relative to its input: with inputs of 3, 4 and 5 fields, key 9 maps
              // to input 2 as 9 - 7 = 2; the LinkedHashMultimap drops repeated pairs.
              inferredSides.put(i, key - offset);
              break;
            }
          }
          offset += delta;
        }
      }
    }
    return inferredSides;
  }

  /**
   * Finds connected join keys.
   */
  private List<Set<Integer>> getEqualRef(OdpsMultiJoin join) {
    List<Set<Integer>> equalRefs = Lists.newArrayList();
    for (OdpsJoinItem joinItem : join.getJoinItems()) {
      for (OdpsJoinItem.EqualExprs exprs : joinItem.getEqualExprs()) {
        boolean found = false;
        int left = OdpsRexUtil.getInputRefIndex(exprs.getLeftReference());
        int right = OdpsRexUtil.getInputRefIndex(exprs.getRightReference());
        // An equality joins the first group that holds either side; with $1 = $4 and then $4 = $9
        // the result is {1, 4, 9}. An equality whose two sides already sit in different groups
        // adds both to the first group and leaves the second group as it is.
        for (int i = 0; i < equalRefs.size(); i++) {
          Set<Integer> equals = equalRefs.get(i);
          if (equals.contains(left) || equals.contains(right)) {
            equals.add(left);
            equals.add(right);
            found = true;
            break;
          }
        }
        if (!found) {
          Set<Integer> nodes = Sets.newLinkedHashSet();
          nodes.add(left);
          nodes.add(right);
          equalRefs.add(nodes);
        }
      }
    }
    return equalRefs;
  }
}
