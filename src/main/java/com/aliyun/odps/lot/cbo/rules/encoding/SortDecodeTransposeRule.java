package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;

/**
 * Sort over a Decode Project: the decoded fields that are not sort keys are decoded above the sort instead.
 */
public class SortDecodeTransposeRule extends OdpsRelOptRule {

  public static final SortDecodeTransposeRule INSTANCE = new SortDecodeTransposeRule();

  public SortDecodeTransposeRule() {
    super(operandJ(OdpsPhysicalSort.class, OdpsRel.CONVENTION, r -> true,
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any())),
        "SortDecodeTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalSort rel = call.rel(0);
    OdpsPhysicalProject project = call.rel(1);
    Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields = EncodeUtils.getDecodePackeges(project);
    // Fields the node computes with stay decoded below it.
    usedFields(rel).forEach(decodeFields::remove);
    Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields = topFields(rel, decodeFields);
    if (topFields.isEmpty()) {
      return;
    }
    decodeFields.keySet().retainAll(sourcesOf(rel, topFields.keySet()));
    RelNode newInput = EncodeUtils.createBottomProjectAfterDecodePullup(project, decodeFields);
    if (OdpsRelOptUtils.isTrivial((OdpsPhysicalProject) newInput)) {
      newInput = newInput.getInput(0);
    }
    RelNode newRel = rel.copy(rel.getTraitSet(), Collections.singletonList(newInput));
    call.transformTo(EncodeUtils.createTopProjectAfterDecodePullup(newRel, topFields));
  }

  private static Set<Integer> usedFields(OdpsPhysicalSort sort) {
    Set<Integer> used = new java.util.HashSet<>();
    sort.getCollation().getFieldCollations().forEach(c -> used.add(c.getFieldIndex()));
    return used;
  }

  private static Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields(
      OdpsPhysicalSort sort, Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields) {
    return new HashMap<>(decodeFields);
  }

  private static Set<Integer> sourcesOf(OdpsPhysicalSort sort, Set<Integer> outputs) {
    return outputs;
  }
}
