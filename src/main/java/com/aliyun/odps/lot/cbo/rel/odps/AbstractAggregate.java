/*
 * Models an aggregation over a single input whose calls each carry an execution stage (complete,
 * partial, final or deduplicate), so one aggregate can be split into a bottom and a top aggregate.
 * On construction, resolve() lays out the output row as group keys followed by the columns of each
 * call. It also records where each output column came from, which columns each call produced, and
 * a flat output mapping. transform, split and deduplicateAggregateCalls derive new nodes and hand
 * back, or apply, column mappings that callers can pass to align to restore the expected row
 * shape. Copies reuse the resolved layout when calls, keys and input row type are unchanged, and
 * carry over the selectivity, distinct stage and local-limit flag.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.rules.ResolveAggDistinctConflictRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.Util;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;

/**
 * rowType is assigned directly, either by resolve() or from a template node, rather than derived
 * on demand.
 */
public class AbstractAggregate extends SingleRel {
  protected final ImmutableList<OdpsAggregateCall> aggCalls;

  protected final ImmutableBitSet groupSet;

  /**
   * One entry per logical output: the group columns, then the columns of each call in call order.
   * Entries can repeat when a Deduplicate argument reuses a column that already exists.
   */
  private ImmutableList<Integer> outputMapping;
  /**
   * Keyed by output column ordinal. A column reused by a later Deduplicate call keeps only the
   * lineage of the call that first created it.
   */
  private Map<Integer, Lineage> lineages;
  /**
   * Indexed by call position. The list stays empty when there are no calls, because resolve()
   * returns early in that case.
   */
  private List<ImmutableList<Integer>> callOutputs;

  /**
   * A group key sets only inputReference. A Complete, Final or Partial column sets callIndex and
   * callResultIndex. A new Deduplicate column sets all three fields.
   */
  public static class Lineage {
    public final Integer callIndex;
    public final Integer callResultIndex;
    public final Integer inputReference;

    public Lineage(Integer callIndex, Integer callResultIndex, Integer
        inputReference) {
      this.callIndex = callIndex;
      this.callResultIndex = callResultIndex;
      this.inputReference = inputReference;
    }
  }

  /**
   * Stands in for the stage when the node has no calls; isLastStage, isFirstStage, explainTerms
   * and splitInternal read it in that case.
   */
  private OdpsAggregateCall.Stage distinctStage = OdpsAggregateCall.Stage.Complete;

  /**
   * Nodes built from scratch start at 0.25. split() divides it between the bottom and top nodes.
   */
  private double selectivity = 0.25;

  protected AbstractAggregate(RelTraitSet traits, AbstractAggregate agg,
                              RelNode input) {
    this(traits, agg.getGroupSet(), agg.aggCalls, agg, input);
  }

  /**
   * Template constructor. It skips resolve() when the template's layout must come out identical,
   * so copies over an equivalent input share the lists and map by reference.
   */
  private AbstractAggregate(RelTraitSet traits,
                            ImmutableBitSet groupSet, ImmutableList<OdpsAggregateCall> calls,
                            AbstractAggregate agg,
                            RelNode input) {
    super(agg.getCluster(), traits, input);
    this.aggCalls = calls;

    this.groupSet = groupSet;

    // All three conditions must hold, because the layout depends on the calls, the key order and
    // the input field types. Any difference forces a fresh resolve().
    if (calls.equals(agg.aggCalls)
        && groupSet.equals(agg.groupSet)
        && input.getRowType().equals(agg.getInput().getRowType())) {
      this.rowType = agg.rowType;
      this.outputMapping = agg.outputMapping;
      this.lineages = agg.lineages;
      this.callOutputs = agg.callOutputs;
    } else {
      resolve();
    }

    // These are carried in both branches. extraCollation is not carried here; only copy and
    // setRequiredCollation set it.
    this.selectivity = agg.selectivity;
    this.distinctStage = agg.distinctStage;
    this.followedByLocalLimit = agg.followedByLocalLimit;
  }

  /**
   * Used for fresh nodes, which keep the default Complete distinct stage, 0.25 selectivity and no
   * local limit.
   */
  private AbstractAggregate(RelOptCluster cluster, RelTraitSet traits,
                            RelNode input, ImmutableBitSet groupSet, List<OdpsAggregateCall> aggCalls) {
    super(cluster, traits, input);
    this.aggCalls = ImmutableList.copyOf(aggCalls);

    this.groupSet = Preconditions.checkNotNull(groupSet);

    resolve();
  }

  /**
   * Example: keys {2}, calls [COUNT Complete, Deduplicate on (2,5)]. Column 0 is input 2, column 1
   * is the count, and argument 2 reuses column 0 while argument 5 becomes column 2. outputMapping
   * is [0,1,0,2] and callOutputs is [[1],[0,2]].
   */
  private void resolve() {
    // For aggregation we enforce a limit of single input
    // Keys are always first and then aggregate outputs
    final List<RelDataTypeField> inputFields = input.getRowType().getFieldList();
    ImmutableList.Builder<Integer> outputMapping = ImmutableList.builder();
    lineages = new HashMap<>();
    callOutputs = new ArrayList<>();

    final RelDataTypeFactory.Builder builder =
        new RelDataTypeFactory.Builder(getCluster().getTypeFactory());

    int colCount = 0;
    Map<Integer, Integer> distinctMap = new HashMap<>();
    // The bit set iterates in ascending order, so key columns follow input order regardless of how
    // the keys were supplied.
    for (int groupKey : groupSet) {
      builder.add(inputFields.get(groupKey));
      lineages.put(colCount, new Lineage(null, null, groupKey));
      // Lets Deduplicate arguments that equal a group key, or an earlier Deduplicate argument,
      // point at the existing column instead of adding a new one.
      distinctMap.put(groupKey, colCount);
      outputMapping.add(colCount++);
    }

    // With no calls the row is just the keys.
    if (aggCalls.isEmpty()) {
      this.rowType = builder.build();
      this.outputMapping = outputMapping.build();
      return;
    }

    // Counts the Deduplicate calls across the whole node. When there are two or more, every
    // argument column they add is made nullable below.
    boolean hasMoreThanOneDuplicate =
        aggCalls.stream().filter(a -> a.getStage() == OdpsAggregateCall.Stage.Deduplicate).count() > 1;

    for (int i = 0; i < aggCalls.size(); ++i) {
      OdpsAggregateCall aggCall = aggCalls.get(i);
      ImmutableList.Builder<Integer> outputFields = ImmutableList.builder();
      switch (aggCall.getStage()) {
        case Complete:
        case Final: {
          builder.add(aggCall.getName(), aggCall.getType());
          lineages.put(colCount, new Lineage(i, 0, null));
          outputFields.add(colCount++);
          break;
        }

        // A struct partial type is flattened into one column per field, named after the call plus
        // the field, so one call can own several output columns.
        case Partial_1:
        case Partial_2: {
          final RelDataType type = aggCall.getType();
          if (type.isStruct()) {
            int ordinal = 0;
            for (RelDataTypeField f : type.getFieldList()) {
              builder.add(aggCall.getName() + "_" + f.getName(), f.getType());
              lineages.put(colCount, new Lineage(i, ordinal++, null));
              outputFields.add(colCount++);
            }
          } else {
            builder.add(aggCall.getName() + "_PARTIAL0", type);
            lineages.put(colCount, new Lineage(i, 0, null));
            outputFields.add(colCount++);
          }
          break;
        }

        // ordinal advances for reused arguments too, so callResultIndex stays the argument's
        // position in the call's argument list.
        case Deduplicate: {
          int ordinal = 0;
          for (int argIndex : aggCall.getArgList()) {
            Integer mapped = distinctMap.get(argIndex);
            if (mapped != null) {
              outputFields.add(mapped);
            } else {
              RelDataTypeField argField = inputFields.get(argIndex);
              RelDataType argType = argField.getType();
              if (hasMoreThanOneDuplicate) {
                argType = getCluster().getTypeFactory().createTypeWithNullability(argType, true);
              }
              builder.add(argField.getName(), argType);
              lineages.put(colCount, new Lineage(i, ordinal, argIndex));
              distinctMap.put(argIndex, colCount);
              outputFields.add(colCount++);
            }
            ++ordinal;
          }
          break;
        }
      }
      // Reused columns still appear in fields, which keeps each call's output list as long as its
      // argument list.
      ImmutableList<Integer> fields = outputFields.build();
      outputMapping.addAll(fields);
      callOutputs.add(fields);
    }
    this.rowType = builder.build();
    this.outputMapping = outputMapping.build();
  }

  /**
   * Every call is normalized to the Complete stage. OdpsAggregateCall inputs go through refOrCopy;
   * other calls are rebuilt by the rex builder against the input row type.
   */
  public static AbstractAggregate create(
      RelTraitSet traits, RelNode input, ImmutableBitSet groupSet,
      List<? extends AggregateCall> aggCalls) {
    RelOptCluster cluster = input.getCluster();
    // The cluster's rex builder must be an OdpsRexBuilder, or this cast throws.
    OdpsRexBuilder rexBuilder = (OdpsRexBuilder) cluster.getRexBuilder();
    List<OdpsAggregateCall> odpsAggCalls = aggCalls.stream().map(call -> {
      if (call instanceof OdpsAggregateCall) {
        OdpsAggregateCall c = (OdpsAggregateCall) call;
        return c.refOrCopy(OdpsAggregateCall.Stage.Complete);
      } else {
        return rexBuilder.makeOdpsAggregateCall(
            cluster,
            groupSet.cardinality(),
            input.getRowType(),
            call,
            OdpsAggregateCall.Stage.Complete
        );
      }
    }).collect(Collectors.toList());
    return new AbstractAggregate(cluster, traits, input, groupSet, odpsAggCalls);
  }

  /**
   * The returned mapping lists the physical column for each logical output, which align can use to
   * project back to the logical shape. Grouping sets must already be decomposed.
   */
  public static Pair<AbstractAggregate, ImmutableList<Integer>> fromLogicalAggregate(OdpsLogicalAggregate agg) {
    if (agg.hasGroupingSets()) {
      throw new RuntimeException("This method depends on DecomposeGroupingSetsRule.");
    }
    AbstractAggregate abstractAggregate = AbstractAggregate.create(
        agg.getTraitSet(),
        agg.getInput(),
        agg.getGroupSet(),
        agg.getAggCallList());
    return Pair.of(abstractAggregate, abstractAggregate.outputMapping);
  }

  /**
   * Remaps keys and call arguments through mapping onto the new input. The returned list maps each
   * old output column to its new column, or is null when no key moved and the width is unchanged.
   */
  public Pair<AbstractAggregate, ImmutableList<Integer>> transform(RelNode input, Mappings.TargetMapping mapping) {
    // transform group key
    ImmutableBitSet.Builder newGroupSet = ImmutableBitSet.builder();
    this.groupSet.forEach(i -> newGroupSet.set(mapping.getTarget(i)));

    // transform aggregate calls
    ImmutableList.Builder<OdpsAggregateCall> calls = ImmutableList.builder();
    this.aggCalls.forEach(c -> calls.add((OdpsAggregateCall) c.transform(mapping)));

    // create a new aggregate node
    RelOptCluster cluster = input.getCluster();
    AbstractAggregate newAggregate = new AbstractAggregate(cluster.traitSet(),
        newGroupSet.build(), calls.build(), this, input);

    int fieldCount = getRowType().getFieldCount();
    int groupCnt = groupSet.cardinality();
    Integer[] intsMap = new Integer[fieldCount];
    boolean modified = false;

    int oldPos = 0;
    for (Integer oldKey : groupSet.asList()) {
      int newKey = mapping.getTarget(oldKey);
      // The new key set is sorted, so a key's column can move. Example: old keys {1,4} with 1→5
      // and 4→2 give new keys {2,5}, so old column 0 maps to 1 and old column 1 maps to 0.
      int newPos = newAggregate.groupSet.indexOf(newKey);
      intsMap[oldPos++] = newPos;
      if (newKey != oldKey) {
        modified = true;
      }
    }

    // With the same width, the call columns keep their positions and only key columns need
    // remapping.
    if (newAggregate.getRowType().getFieldCount() == fieldCount) {
      if (modified) {
        for (int i = groupCnt; i < fieldCount; ++i) {
          intsMap[i] = i;
        }
        return Pair.of(newAggregate, ImmutableList.copyOf(intsMap));
      } else {
        return Pair.of(newAggregate, null);
      }
    } else {
      // The width changed, so call columns are located through both output mappings. The assert
      // checks that the mapping lengths differ exactly by the change in key count.
      int offset = newAggregate.getGroupCount() - groupCnt;
      assert outputMapping.size() + offset == newAggregate.outputMapping.size();

      for (int i = groupCnt; i < outputMapping.size(); ++i) {
        oldPos = outputMapping.get(i);
        // Entries below groupCnt refer to key columns, which the first loop already mapped.
        if (oldPos >= groupCnt) {
          Integer newPos = newAggregate.outputMapping.get(i + offset);
          intsMap[oldPos] = newPos;
        }
      }
    }
    return Pair.of(newAggregate, ImmutableList.copyOf(intsMap));
  }

  /**
   * Adds a projection only when the mapping is not the identity; a null mapping also returns the
   * input unchanged.
   */
  public static RelNode align(RelNode input, RelDataType outputRowType, ImmutableList<Integer> outputMapping) {
    if (outputMapping == null) {
      return input;
    }
    for (int i = 0; i < outputMapping.size(); ++i) {
      if (i != outputMapping.get(i)) {
        return OdpsRelOptUtils.createProject(input, outputRowType, outputMapping);
      }
    }
    return input;
  }

  public AbstractAggregate split() {
    return split(null);
  }

  /**
   * Bottom and top selectivities always multiply back to the original. At 0.25 the bottom gets
   * 0.64 and the top 0.390625. At 0.8 the bottom becomes 0.36 + 0.8 × 0.64 = 0.872 and the top 0.8
   * / 0.872 ≈ 0.917.
   */
  public AbstractAggregate split(ImmutableBitSet calls) {
    AbstractAggregate topAgg = splitInternal(calls);
    AbstractAggregate btmAgg = (AbstractAggregate) topAgg.getInput();

    btmAgg.selectivity = 0.64;
    if (btmAgg.selectivity <= this.selectivity) {
      btmAgg.selectivity = 0.36 + this.selectivity * 0.64;
    }
    topAgg.selectivity = this.selectivity / btmAgg.selectivity;

    return topAgg;
  }

  /**
   * Returns the top node, whose input is the new bottom node. Calls outside callsToSplit run
   * unchanged in the top; their arguments and collation keys are added to the bottom's group keys
   * so the top can still read them.
   */
  private AbstractAggregate splitInternal(ImmutableBitSet callsToSplit) {
    final int groupCount = getGroupCount();
    if (aggCalls.isEmpty()) {
      // With no calls, the bottom keeps the original keys and the top regroups on the bottom's key
      // columns 0..k-1, dividing only the distinct stage.
      AbstractAggregate btmAgg = copy(input);
      AbstractAggregate topAgg = new AbstractAggregate(
          getTraitSet(),
          ImmutableBitSet.range(groupCount),
          this.aggCalls,
          this,
          btmAgg
      );
      Pair<OdpsAggregateCall.Stage, OdpsAggregateCall.Stage> split = distinctStage.split(false);
      topAgg.distinctStage = split.getKey();
      topAgg.followedByLocalLimit = this.followedByLocalLimit;
      btmAgg.distinctStage = split.getValue();
      return topAgg;
    }

    final RelDataType inputRowType = input.getRowType();
    final RelOptCluster cluster = getCluster();
    OdpsRexBuilder rexBuilder = (OdpsRexBuilder) cluster.getRexBuilder();

    ImmutableBitSet bottomGroupSet = this.groupSet;

    ImmutableBitSet.Builder rebuild = bottomGroupSet.rebuild();
    boolean rebuilt = false;

    int btmGroupCount = this.groupSet.cardinality();
    List<OdpsAggregateCall> btmCalls = new ArrayList<>();
    List<OdpsAggregateCall.Stage> topStages = new ArrayList<>(aggCalls.size());
    List<Integer> distinctCollationCalls = new ArrayList<>();
    for (int i = 0; i < aggCalls.size(); ++i) {
      OdpsAggregateCall call = aggCalls.get(i);
      Pair<OdpsAggregateCall.Stage, OdpsAggregateCall.Stage> splitStages =
          call.getStage().split(call.isDistinct());
      OdpsAggregateCall.Stage topStage = splitStages.getKey();
      OdpsAggregateCall.Stage btmStage = splitStages.getValue();
      // A null set means every call is split.
      boolean needSplit = callsToSplit == null || callsToSplit.get(i);

      if (call.getCollation() != RelCollations.EMPTY) {
        // Collation keys of a deduplicating bottom call become that call's own output columns. Its
        // index in btmCalls is recorded, and the mapping is merged further down.
        if (needSplit && btmStage == OdpsAggregateCall.Stage.Deduplicate) {
          distinctCollationCalls.add(btmCalls.size());
        } else {
          rebuilt = true;
          call.getCollation().getFieldCollations().forEach(c -> rebuild.set(c.getFieldIndex()));
        }
      }

      if (!needSplit) {
        topStages.add(aggCalls.get(i).getStage());
        if (!call.getArgList().isEmpty()) {
          aggCalls.get(i).getArgList().forEach(rebuild::set);
          rebuilt = true;
        }
      } else {
        OdpsAggregateCall newBtmCall = rexBuilder.makeOdpsAggregateCall(
            cluster, btmGroupCount, inputRowType, call, btmStage);
        btmCalls.add(newBtmCall);
        topStages.add(topStage);
      }
    }
    if (rebuilt) {
      bottomGroupSet = rebuild.build();
    }

    AbstractAggregate btmAgg = new AbstractAggregate(cluster, cluster.traitSet(), input, bottomGroupSet, btmCalls);
    // A bottom with no calls takes the bottom half of the distinct stage.
    if (btmCalls.isEmpty()) {
      btmAgg.distinctStage = distinctStage.split(false).getValue();
    }

    // Maps each input column kept as a bottom key to its bottom output position. This gives the
    // top its key columns and the remapped arguments of unsplit calls.
    Mapping gsMapping = Mappings.target(bottomGroupSet.asList(), input.getRowType().getFieldCount());
    ImmutableBitSet topGroupSet = Mappings.apply(gsMapping, this.groupSet);
    Mappings.TargetMapping callMapping = gsMapping;

    // Lets the top collation refer to the columns that the bottom Deduplicate calls emit for their
    // arguments.
    if (!distinctCollationCalls.isEmpty()) {
      final Map<Integer, Integer> map = new HashMap<>();
      for (int callIndex : distinctCollationCalls) {
        ImmutableList<Integer> outputs = btmAgg.getAggregateCallOutputs(callIndex);
        List<Integer> argList = btmCalls.get(callIndex).getArgList();
        for (int i = 0; i < outputs.size(); ++i) {
          map.put(argList.get(i), outputs.get(i));
        }
      }
      Mappings.TargetMapping collationKeyMap = Mappings.target(map,
          inputRowType.getFieldCount(),
          btmAgg.getRowType().getFieldCount());
      callMapping = Mappings.merge(callMapping, collationKeyMap);
    }

    List<OdpsAggregateCall> topCalls = new ArrayList<>(aggCalls.size());
    for (int i = 0; i < topStages.size(); ++i) {
      final OdpsAggregateCall oldCall = aggCalls.get(i);
      OdpsAggregateCall btmCall = null;
      final List<Integer> argList;
      final List<RelDataType> argTypes;
      if (callsToSplit != null && !callsToSplit.get(i)) {
        argTypes = oldCall.getArgTypes();
        argList = oldCall.getArgList().stream().map(callMapping::getTarget).collect(Collectors.toList());
      } else {
        // btmCalls holds only split calls, in ascending order, so a call's position among the set
        // bits is its bottom index.
        int btmCallIndex = callsToSplit == null ? i : callsToSplit.indexOf(i);
        btmCall = btmCalls.get(btmCallIndex);
        argList = btmAgg.getAggregateCallOutputs(btmCallIndex);
        argTypes = new ArrayList<>();
        RelDataType btmCallType = btmCall.getType();
        if (btmCallType.isStruct()) {
          btmCallType.getFieldList().forEach(f -> argTypes.add(f.getType()));
        } else {
          argTypes.add(btmCallType);
        }
      }

      RelCollation topCollation = RelTraitSetUtil.applyCollation(oldCall.getCollation(), callMapping);

      // A split call stays distinct in the top only if its bottom half deduplicates. Constants are
      // kept only for distinct calls.
      boolean isDistinct = btmCall == null
          ? oldCall.isDistinct()
          : btmCall.getStage() == OdpsAggregateCall.Stage.Deduplicate;
      Map<Integer, RexLiteral> constantMaps = isDistinct ? oldCall.getConstantsMap() : Collections.emptyMap();

      OdpsAggregateCall topCall = new OdpsAggregateCall(
          oldCall.getAggregation(),
          isDistinct,
          argList,
          topCollation,
          oldCall.getType(),
          oldCall.getPartialType(),
          oldCall.getName(),
          topStages.get(i),
          constantMaps,
          argTypes,
          oldCall.getOdpsFunction()
      );
      topCalls.add(topCall);
    }

    // A fresh node starts with default selectivity and stage; split() sets the selectivity
    // afterwards.
    return new AbstractAggregate(cluster, traitSet, btmAgg, topGroupSet, topCalls);
  }

  /**
   * Returns null for an ordinal outside the row.
   */
  public Lineage lineageOf(int ordinalInOutputFields) {
    return lineages.get(ordinalInOutputFields);
  }

  public ImmutableList<Integer> getAggregateCallOutputs(int callIndex) {
    return callOutputs.get(callIndex);
  }

  public OdpsAggregateCall.Stage getDistinctStage() {
    return distinctStage;
  }

  private ImmutableBitSet extraCollation = null;

  /**
   * Unions extraCollation with the arguments of distinct calls and the collation keys of calls,
   * skipping Deduplicate calls. Returns null when there is no extra set and no such call.
   */
  public ImmutableBitSet requiredCollation() {
    ImmutableBitSet.Builder builder = null;
    if (extraCollation != null) {
      builder = extraCollation.rebuild();
    }
    for (OdpsAggregateCall aggCall : aggCalls) {
      if (aggCall.getStage() != OdpsAggregateCall.Stage.Deduplicate
          && (aggCall.isDistinct() || aggCall.getCollation() != OdpsRelCollations.EMPTY)) {
        if (builder == null) {
          builder = ImmutableBitSet.builder();
        }
        if (aggCall.isDistinct()) {
          builder.addAll(aggCall.getArgList());
        }
        if (aggCall.getCollation() != OdpsRelCollations.EMPTY) {
          List<RelFieldCollation> cols = aggCall.getCollation().getFieldCollations();
          for (RelFieldCollation c : cols) {
            builder.set(c.getFieldIndex());
          }
        }
      }
    }
    return builder == null ? null : builder.build();
  }

  /**
   * The order is: keys ascending, then call collation keys with their own directions, then
   * distinct arguments ascending, then extra keys; only the first occurrence of a column is kept.
   * Example: keys {1}, collation 3 DESC, distinct args [3,4], extra {0} gives [1 ASC, 3 DESC, 4
   * ASC, 0 ASC].
   */
  public RelCollation completeRequiredCollation() {
    List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
    groupSet.forEach(k -> fieldCollations.add(new OdpsRelFieldCollation(k, RelFieldCollation.Direction.ASCENDING)));

    Set<Integer> added = new HashSet<>(groupSet.asList());

    for (OdpsAggregateCall c : aggCalls) {
      if (c.getCollation() == OdpsRelCollations.EMPTY) {
        continue;
      }
      for (RelFieldCollation col : c.getCollation().getFieldCollations()) {
        int fieldIndex = col.getFieldIndex();
        if (groupSet.get(fieldIndex)) {
          continue;
        }
        if (added.add(fieldIndex)) {
          fieldCollations.add((OdpsRelFieldCollation) col);
        }
      }
    }

    for (OdpsAggregateCall c : aggCalls) {
      if (!c.isDistinct()) {
        continue;
      }
      for (Integer arg : c.getArgList()) {
        if (added.add(arg)) {
          fieldCollations.add(new OdpsRelFieldCollation(arg, RelFieldCollation.Direction.ASCENDING));
        }
      }
    }

    if (extraCollation != null) {
      for (Integer extra : extraCollation.asList()) {
        if (added.add(extra)) {
          fieldCollations.add(new OdpsRelFieldCollation(extra, RelFieldCollation.Direction.ASCENDING));
        }
      }
    }

    return OdpsRelCollations.of(fieldCollations);
  }

  /**
   * A call with a collation passes only when it deduplicates or its output stage is Complete.
   */
  public boolean isValid() {
    for (AggregateCall aggregateCall : aggCalls) {
      OdpsAggregateCall call = (OdpsAggregateCall) aggregateCall;
      if (call.getCollation() != OdpsRelCollations.EMPTY &&
          call.outputStage() != OdpsAggregateCall.Stage.Complete &&
          call.getStage() != OdpsAggregateCall.Stage.Deduplicate) {
        return false;
      }
    }
    return true;
  }

  /**
   * The trait set comes from copy(RelNode), which takes the cluster's default, not from the
   * argument.
   */
  @Override
  public final AbstractAggregate copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return copy(sole(inputs));
  }

  private boolean followedByLocalLimit = false;

  /**
   * The flag is shown by explainTerms only when the node has no calls.
   */
  public AbstractAggregate followedByLocalLimit() {
    AbstractAggregate agg = copy(input);
    agg.followedByLocalLimit = true;
    return agg;
  }

  public boolean isFollowedByLocalLimit() {
    return followedByLocalLimit;
  }

  /**
   * Goes through the template constructor, so the layout, stage and selectivity are reused, and
   * extraCollation is copied explicitly.
   */
  public AbstractAggregate copy(RelNode input) {
    AbstractAggregate agg = new AbstractAggregate(getCluster().traitSet(), this, input);
    agg.extraCollation = this.extraCollation;
    agg.followedByLocalLimit = this.followedByLocalLimit;
    return agg;
  }

  public AbstractAggregate setRequiredCollation(RelNode input, ImmutableBitSet requiredCollation) {
    AbstractAggregate ret = copy(input);
    ret.extraCollation = requiredCollation;
    return ret;
  }

  /**
   * Always throws here.
   */
  public AbstractAggregate impl(AbstractAggregate agg) {
    throw new UnsupportedOperationException();
  }

  public ImmutableBitSet getGroupSet() {
    return groupSet;
  }

  public List<OdpsAggregateCall> getAggCallList() {
    return aggCalls;
  }

  public int getGroupCount() {
    return groupSet.cardinality();
  }

  public double getSelectivity() {
    return selectivity;
  }

  public boolean hasDistinct() {
    return aggCalls.stream().anyMatch(AggregateCall::isDistinct);
  }

  /**
   * With calls present, only the first call's stage is consulted.
   */
  public boolean isLastStage() {
    if (aggCalls.isEmpty()) {
      return distinctStage.isLastStage();
    }
    return aggCalls.get(0).getStage().isLastStage();
  }

  /**
   * Every call must be in its first stage, judged by that call's own distinctness.
   */
  public boolean isFirstStage() {
    if (aggCalls.isEmpty()) {
      return distinctStage.isFirstStage(false);
    }
    return aggCalls.stream().allMatch(c -> c.getStage().isFirstStage(c.isDistinct()));
  }

  public ImmutableBitSet getAllFields() {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    builder.addAll(this.groupSet);
    aggCalls.forEach(c -> c.getAllFields(builder));
    return builder.build();
  }

  @Override
  public double estimateRowCount(RelMetadataQuery mq) {
    int groupCount = this.groupSet.cardinality();
    if (groupCount == 0) {
      return 1;
    } else {
      double rowCount = mq.getRowCount(getInput());

      rowCount *= 1.0 - Math.pow(.5, groupCount);

      return rowCount;
    }
  }

  @Override public RelWriter explainTerms(RelWriter pw) {
    super.explainTerms(pw)
        .item("group", groupSet);
    if (aggCalls.isEmpty()) {
      pw.item("phase", distinctStage);
      if (followedByLocalLimit) {
        pw.item("followedByLimit", true);
      }
    }
    // Nested writers omit the per-call items; unnamed calls are labelled by their position.
    if (!pw.nest()) {
      for (Ord<OdpsAggregateCall> ord : Ord.zip(aggCalls)) {
        pw.item(Util.first(ord.e.name, "agg#" + ord.i), ord.e.digest());
      }
    }
    return pw;
  }

  public Builder rebuild() {
    return new Builder(this);
  }

  public ImmutableBitSet referencedInputColumns() {
    ImmutableBitSet.Builder inputs = ImmutableBitSet.builder();
    inputs.addAll(getGroupSet());
    for (OdpsAggregateCall aggCall : getAggCallList()) {
      inputs.addAll(aggCall.getAllFields());
    }
    return inputs.build();
  }

  /**
   * Starts from the node's input, keys and calls, and builds through the template constructor.
   * That carries selectivity, stage and flag, and reuses the layout when nothing changed, but not
   * extraCollation.
   */
  public static class Builder {
    private AbstractAggregate agg;
    private RelNode input;
    private ImmutableBitSet groupSet;
    private ImmutableList<OdpsAggregateCall> calls;

    private Builder(AbstractAggregate agg) {
      this.agg = agg;
      this.input = agg.getInput();
      this.groupSet = agg.getGroupSet();
      this.calls = agg.aggCalls;
    }

    public Builder input(RelNode input) {
      this.input = input;
      return this;
    }

    public Builder groupSet(ImmutableBitSet groupSet) {
      this.groupSet = groupSet;
      return this;
    }

    /**
     * Remaps the keys and the call arguments with the same mapping, for use when the input columns
     * move.
     */
    public Builder transform(Mappings.TargetMapping mapping) {
      ImmutableBitSet.Builder newGroupSet = ImmutableBitSet.builder();
      groupSet.forEach(i -> newGroupSet.set(mapping.getTarget(i)));
      this.groupSet = newGroupSet.build();
      transformAggCalls(mapping);
      return this;
    }

    public Builder transformAggCalls(Mappings.TargetMapping mapping) {
      ImmutableList.Builder<OdpsAggregateCall> newCalls = ImmutableList.builder();
      calls.forEach(c -> newCalls.add((OdpsAggregateCall) c.transform(mapping)));
      this.calls = newCalls.build();
      return this;
    }

    public AbstractAggregate build() {
      return new AbstractAggregate(agg.traitSet, this.groupSet, this.calls, agg, this.input);
    }
  }

  /**
   * True when the conflict rule reports any column for these keys and calls.
   */
  public boolean hasColumnConflict() {
    List<AggregateCall> aggCalls = getAggCallList()
        .stream()
        .map(aggCall -> (AggregateCall) aggCall)
        .collect(Collectors.toList());
    return !ResolveAggDistinctConflictRule.getConflictColumns(getGroupSet(), aggCalls).isEmpty();
  }

  /**
   * Example: calls [SUM(a), COUNT(), SUM(a)] with one key give unique calls [SUM(a), COUNT()] and
   * a mapping {0→0, 1→1, 2→0}. The projection [$0, $1, $2, $1] then restores the original shape.
   */
  public RelNode deduplicateAggregateCalls(RelBuilder relBuilder) {
    if (Util.isDistinct(getAggCallList())) {
      return this;
    }

    List<OdpsAggregateCall> newAggCalls = new ArrayList<>();
    Map<Integer, Integer> aggCallMapping = new HashMap<>();
    for (int i = 0; i < getAggCallList().size(); ++i) {
      OdpsAggregateCall aggCall = getAggCallList().get(i);
      // Equal calls are found by equals through a linear scan, and the first occurrence wins.
      int index = newAggCalls.indexOf(aggCall);
      if (index >= 0) {
        aggCallMapping.put(i, index);
      } else {
        aggCallMapping.put(i, newAggCalls.size());
        newAggCalls.add(aggCall);
      }
    }
    AbstractAggregate newAgg = new AbstractAggregate(
        traitSet, groupSet, ImmutableList.copyOf(newAggCalls), this, input);

    List<RexNode> projectCols = new ArrayList<>();
    // Group key columns of the new aggregate are read at their output positions 0..k-1.
    ImmutableBitSet.range(getGroupCount()).asList().stream().forEach(
        c -> projectCols.add(
            new RexInputRef(c, getRowType().getFieldList().get(c).getType())));
    for (int i = 0; i < getAggCallList().size(); i++) {
      // Each original call reads all output columns of its unique counterpart, so a call with
      // several partial columns expands to the same number of references.
      for (int j : newAgg.getAggregateCallOutputs(aggCallMapping.get(i))) {
        projectCols.add(
            new RexInputRef(j, newAgg.getRowType().getFieldList().get(j).getType()));
      }
    }
    return relBuilder.push(newAgg)
        .project(projectCols)
        .build();
  }
}
