/*
 * Pulls dictionary-decode calls out of a project and above an aggregate, so grouping runs on
 * encoded values. It matches any physical aggregate over a project that
 * EncodeUtils.DECODE_PULLUP_PREDICATE accepts. Decoded columns that aggregate calls use as
 * arguments stay decoded below. The rest are dropped from a new bottom project built by
 * EncodeUtils. The aggregate is then rebuilt on that input with the same physical kind. A top
 * project re-applies the decode to the group-key outputs.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;

/**
 * Agg
 *   ->
 * Project(D)
 *         =>
 * Project(D)
 *   ->
 * Agg
 *   ->
 * Project
 */
public class AggregateDecodeTransposeRule extends OdpsRelOptRule {
  public static final AggregateDecodeTransposeRule INSTANCE = new AggregateDecodeTransposeRule();

  public AggregateDecodeTransposeRule() {
    // Both operands require OdpsRel.CONVENTION, so only physical nodes in that convention match.
    super(operandJ(OdpsPhysicalAbstractAggregate.class, OdpsRel.CONVENTION, agg -> true,
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any())
    ), "AggregatePullupDecodeRule");
  }

  /**
   * Agg(groupBy D1, D2)
   *   |
   * Project(D1, D2, D3, D4,..)
   *   |
   * Xxx
   *    =>
   * Project(D1, D2)
   *   |
   * Agg(groupBy E1, E2)
   *   |
   * Project(E1, E2, D3, D4,..)
   *   |
   * Xxx
   */
  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    OdpsPhysicalAbstractAggregate agg = relOptRuleCall.rel(0);
    OdpsPhysicalProject project = relOptRuleCall.rel(1);
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery)relOptRuleCall.getMetadataQuery();
    RexBuilder rexBuilder = project.getCluster().getRexBuilder();

    // decodeFields
    Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields = EncodeUtils.getDecodePackeges(project);

    // keep only decodeFields not referenced by aggregate calls
    Set<Integer> aggCallReferenceColumns = Sets.newHashSet();
    // Columns that are arguments of any aggregate call must reach the call decoded. Example:
    // decoded columns {0, 2} and SUM($2) leave only column 0 to pull up.
    agg.getAggCallList().forEach(e -> aggCallReferenceColumns.addAll(e.getArgList()));
    aggCallReferenceColumns.forEach(e -> {
      DictionaryEncodeInfo.DecodePackage dp = decodeFields.remove(e);
    });

    // ending condition
    if (decodeFields.isEmpty()) {
      // With nothing left to pull up, no transform is registered, which also stops repeated
      // firing.
      return;
    }

    // sub project
    RelNode newInput = EncodeUtils.createBottomProjectAfterDecodePullup(project, decodeFields);

    // When OdpsRelOptUtils.isTrivial reports the bottom project as trivial, it is skipped and the
    // aggregate reads the project's input directly.
    if (OdpsRelOptUtils.isTrivial((OdpsPhysicalProject)newInput)) {
      newInput = newInput.getInput(0);
    }

    // aggregate
    OdpsPhysicalAbstractAggregate newPhysicalAgg = null;
    AbstractAggregate newAbstractAgg = agg.rebuild().input(newInput).build();
    // Hash aggregates stay hash; every other aggregate is rebuilt as a sorted aggregate.
    if (agg instanceof OdpsPhysicalHashAggregate) {
      newPhysicalAgg = OdpsPhysicalHashAggregate.create(newAbstractAgg);
    } else {
      newPhysicalAgg = OdpsPhysicalSortedAggregate.create(newAbstractAgg);
    }

    // top project
    Map<Integer, DictionaryEncodeInfo.DecodePackage> topDecodePackages = Maps.newHashMap();
    // Aggregate output puts group keys first, in group-set order, so fieldIndex is the key's
    // output position. Example: groupSet {1, 4} with a decode on 4 gives topDecodePackages {1:
    // package}.
    int fieldIndex = 0;
    for (int groupKey : agg.getGroupSet()) {
      DictionaryEncodeInfo.DecodePackage decodePackage = decodeFields.get(groupKey);
      if (decodePackage != null) {
        topDecodePackages.put(fieldIndex, decodePackage);
      }
      fieldIndex++;
    }

    OdpsPhysicalProject topProject = EncodeUtils.createTopProjectAfterDecodePullup(newPhysicalAgg, topDecodePackages);

    relOptRuleCall.transformTo(topProject);

  }
}
