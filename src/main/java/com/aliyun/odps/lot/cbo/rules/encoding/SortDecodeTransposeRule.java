package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;

import java.util.Set;

/**
 * Sort over a Decode Project: the decoded fields that are not sort keys are decoded above the sort instead.
 */
public class SortDecodeTransposeRule extends DecodeTransposeRule<OdpsPhysicalSort> {

  public static final SortDecodeTransposeRule INSTANCE = new SortDecodeTransposeRule();

  public SortDecodeTransposeRule() {
    super(OdpsPhysicalSort.class, "SortDecodeTransposeRule");
  }

  @Override
  Set<Integer> usedFields(OdpsPhysicalSort sort) {
    Set<Integer> used = new java.util.HashSet<>();
    // Sort keys stay decoded below the sort. The other fields pass through at the same position.
    sort.getCollation().getFieldCollations().forEach(c -> used.add(c.getFieldIndex()));
    return used;
  }
}
