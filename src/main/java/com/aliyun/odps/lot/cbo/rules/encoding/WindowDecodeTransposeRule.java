package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;

/**
 * Window over a Decode Project: the decoded fields that no window group partitions, orders or aggregates on are decoded above the window instead.
 */
public class WindowDecodeTransposeRule extends OdpsRelOptRule {

  public static final WindowDecodeTransposeRule INSTANCE = new WindowDecodeTransposeRule();

  public WindowDecodeTransposeRule() {
    super(operandJ(OdpsPhysicalWindow.class, OdpsRel.CONVENTION, r -> true,
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any())),
        "WindowDecodeTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalWindow rel = call.rel(0);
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

  private static Set<Integer> usedFields(OdpsPhysicalWindow window) {
    Set<Integer> used = new java.util.HashSet<>();
    for (org.apache.calcite.rel.core.Window.Group group : window.groups) {
      used.addAll(group.keys.asList());
      group.orderKeys.getFieldCollations().forEach(c -> used.add(c.getFieldIndex()));
      for (org.apache.calcite.rel.core.Window.RexWinAggCall aggCall : group.aggCalls) {
        EncodeUtils.InputRefCollector collector = new EncodeUtils.InputRefCollector();
        aggCall.accept(collector);
        used.addAll(collector.getInputRefs());
      }
    }
    return used;
  }

  private static Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields(
      OdpsPhysicalWindow window, Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields) {
    return new HashMap<>(decodeFields);
  }

  private static Set<Integer> sourcesOf(OdpsPhysicalWindow window, Set<Integer> outputs) {
    return outputs;
  }
}
