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
 * A single-input node over a Decode Project: the decoded fields that the node does not compute
 * with are decoded above the node instead. Subclasses name the fields the node reads; by default
 * the node passes every field on at the same position.
 */
abstract class DecodeTransposeRule<T extends RelNode> extends OdpsRelOptRule {

  DecodeTransposeRule(Class<T> clazz, String description) {
    // The inner node must be a physical Project that passes EncodeUtils.DECODE_PULLUP_PREDICATE.
    super(operandJ(clazz, OdpsRel.CONVENTION, r -> true,
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any())),
        description);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    T rel = call.rel(0);
    OdpsPhysicalProject project = call.rel(1);
    Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields = EncodeUtils.getDecodePackeges(project);
    // Fields the node computes with stay decoded below it.
    usedFields(rel).forEach(decodeFields::remove);
    // The fields to decode above the node, keyed by the node's output position.
    Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields = topFields(rel, decodeFields);
    // When no output can be decoded above, the node is left as it is.
    if (topFields.isEmpty()) {
      return;
    }
    // decodeFields is narrowed to the decode project fields that feed the fields decoded above.
    decodeFields.keySet().retainAll(sourcesOf(rel, topFields.keySet()));
    RelNode newInput = EncodeUtils.createBottomProjectAfterDecodePullup(project, decodeFields);
    // A bottom projection left with nothing to do is dropped, and its input is used directly.
    if (OdpsRelOptUtils.isTrivial((OdpsPhysicalProject) newInput)) {
      newInput = newInput.getInput(0);
    }
    RelNode newRel = rel.copy(rel.getTraitSet(), Collections.singletonList(newInput));
    call.transformTo(EncodeUtils.createTopProjectAfterDecodePullup(newRel, topFields));
  }

  /**
   * Fields of the decode project that the node reads for its own work.
   */
  abstract Set<Integer> usedFields(T rel);

  /**
   * The node's output fields to decode above it, with their decode packages.
   */
  Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields(T rel,
      Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields) {
    // By default output i is input field i, so every remaining decode field is decoded above at
    // the same position.
    return new HashMap<>(decodeFields);
  }

  /**
   * The decode project fields that the given output fields of the node come from.
   */
  Set<Integer> sourcesOf(T rel, Set<Integer> outputs) {
    // By default each output comes from the input field at the same position.
    return outputs;
  }
}
