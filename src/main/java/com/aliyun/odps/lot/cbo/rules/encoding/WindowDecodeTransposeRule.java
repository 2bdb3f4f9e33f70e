package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;

import java.util.Set;

/**
 * Window over a Decode Project: the decoded fields that no window group partitions, orders or aggregates on are decoded above the window instead.
 */
public class WindowDecodeTransposeRule extends DecodeTransposeRule<OdpsPhysicalWindow> {

  public static final WindowDecodeTransposeRule INSTANCE = new WindowDecodeTransposeRule();

  public WindowDecodeTransposeRule() {
    super(OdpsPhysicalWindow.class, "WindowDecodeTransposeRule");
  }

  /**
   * Input fields any window group reads: partition keys, order keys and every field an aggregate
   * call references. Only fields outside this set may stay encoded through the window and be
   * decoded above it.
   */
  @Override
  Set<Integer> usedFields(OdpsPhysicalWindow window) {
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
}
