/*
 * Reuses the dynamic partition prune legality check for bucket pruning and changes only how strict
 * mode is chosen. Strict mode comes from the mapper-pruning strict-mode setting in the
 * configuration of the cluster that owns the scan being pruned.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ArrayListMultimap;

import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;

public class BucketPruneLegalityChecker extends DynamicPartitionPruneLegalityChecker {

  @Override
  protected boolean isStrictMode() {
    return OdpsRelContext.getInstance(
        tableScanWithDpp.getCluster()).getConfig().enableMapperPruningStrictMode();
  }

  /**
   * Every argument is handed unchanged to the parent checker.
   */
  public BucketPruneLegalityChecker(
      Pot.Task.Builder task,
      TableScan targetTableScan,
      OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping,
      Set<? extends RelNode> consumers,
      ArrayListMultimap<Pot.Task.Builder, RelNode> task2RelNodeMap) {
    super(task, targetTableScan, node2ParentMapping, consumers, task2RelNodeMap);
  }
}
