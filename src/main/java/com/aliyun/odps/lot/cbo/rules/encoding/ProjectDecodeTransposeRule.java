package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;

/**
 * Project over a Decode Project: the decoded fields that the upper project only passes through (as plain references) are decoded above it instead.
 */
public class ProjectDecodeTransposeRule extends OdpsRelOptRule {

  public static final ProjectDecodeTransposeRule INSTANCE = new ProjectDecodeTransposeRule();

  public ProjectDecodeTransposeRule() {
    super(operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, r -> true,
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any())),
        "ProjectDecodeTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalProject rel = call.rel(0);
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

  private static Set<Integer> usedFields(OdpsPhysicalProject top) {
    EncodeUtils.InputRefCollector collector = new EncodeUtils.InputRefCollector();
    Set<Integer> used = new java.util.HashSet<>();
    for (org.apache.calcite.rex.RexNode e : top.getProjects()) {
      if (!(e instanceof org.apache.calcite.rex.RexInputRef)) {
        e.accept(collector);
      }
    }
    used.addAll(collector.getInputRefs());
    return used;
  }

  private static Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields(
      OdpsPhysicalProject top, Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields) {
    Map<Integer, DictionaryEncodeInfo.DecodePackage> result = new HashMap<>();
    for (int i = 0; i < top.getProjects().size(); i++) {
      org.apache.calcite.rex.RexNode e = top.getProjects().get(i);
      if (e instanceof org.apache.calcite.rex.RexInputRef) {
        DictionaryEncodeInfo.DecodePackage p =
            decodeFields.get(((org.apache.calcite.rex.RexInputRef) e).getIndex());
        if (p != null) {
          result.put(i, p);
        }
      }
    }
    return result;
  }

  private static Set<Integer> sourcesOf(OdpsPhysicalProject top, Set<Integer> outputs) {
    Set<Integer> sources = new java.util.HashSet<>();
    for (int i : outputs) {
      sources.add(((org.apache.calcite.rex.RexInputRef) top.getProjects().get(i)).getIndex());
    }
    return sources;
  }
}
