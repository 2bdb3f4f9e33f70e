/*
 * Fits the decode pull-up to a project on top. Fields that the project reads inside computed
 * expressions stay decoded below it. Fields it only forwards as plain references are decoded above
 * it, at the output positions where they land. The base rule calls usedFields, then topFields on
 * the fields that are left, then sourcesOf to map those output positions back to the decode
 * project's own fields.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Project over a Decode Project: the decoded fields that the upper project only passes through (as plain references) are decoded above it instead.
 */
public class ProjectDecodeTransposeRule extends DecodeTransposeRule<OdpsPhysicalProject> {

  public static final ProjectDecodeTransposeRule INSTANCE = new ProjectDecodeTransposeRule();

  public ProjectDecodeTransposeRule() {
    super(OdpsPhysicalProject.class, "ProjectDecodeTransposeRule");
  }

  @Override
  Set<Integer> usedFields(OdpsPhysicalProject top) {
    // One collector gathers the references of all computed expressions together.
    EncodeUtils.InputRefCollector collector = new EncodeUtils.InputRefCollector();
    Set<Integer> used = new java.util.HashSet<>();
    for (org.apache.calcite.rex.RexNode e : top.getProjects()) {
      // Plain references are skipped, so a field that is only forwarded is not counted as used; a
      // field that is forwarded and also computed with is still caught through the computed
      // expression.
      if (!(e instanceof org.apache.calcite.rex.RexInputRef)) {
        e.accept(collector);
      }
    }
    used.addAll(collector.getInputRefs());
    return used;
  }

  @Override
  Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields(
      OdpsPhysicalProject top, Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields) {
    Map<Integer, DictionaryEncodeInfo.DecodePackage> result = new HashMap<>();
    // Keys are output positions of the top project: for projects [$2, $0 + 1] with field 2
    // decoded, the result is {0 -> package of field 2}.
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

  @Override
  Set<Integer> sourcesOf(OdpsPhysicalProject top, Set<Integer> outputs) {
    Set<Integer> sources = new java.util.HashSet<>();
    for (int i : outputs) {
      // The cast holds because topFields only puts positions whose expression is a plain
      // RexInputRef.
      sources.add(((org.apache.calcite.rex.RexInputRef) top.getProjects().get(i)).getIndex());
    }
    return sources;
  }
}
