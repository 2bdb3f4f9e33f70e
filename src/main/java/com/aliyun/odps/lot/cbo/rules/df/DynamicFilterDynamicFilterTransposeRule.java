/*
 * Reorders two stacked dynamic-filter consumers under a HepPlanner. It finds the partition-column
 * positions of the table scan reached through the probe chain, then counts how many of each
 * consumer's keys hit them. When the top consumer covers more partition columns, the two are
 * swapped. When neither covers any, they are swapped only if the top consumer's producer reports a
 * smaller cardinality than the bottom one's. In both swaps each consumer keeps its own keys and
 * filter source unchanged.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.util.ImmutableBitSet;

public class DynamicFilterDynamicFilterTransposeRule extends OdpsRelOptRule {

  /**
   * Matches one consumer whose input is another consumer, with any subtree below.
   */
  public static final OdpsRelOptRule INSTANCE =
      new DynamicFilterDynamicFilterTransposeRule(operand(
          DynamicFilterConsumer.class,
          operand(
              DynamicFilterConsumer.class,
              any())),
                                                  "DynamicFilterDynamicFilterTransposeRule");

  public DynamicFilterDynamicFilterTransposeRule(RelOptRuleOperand operand, String desc) {
    super(operand, desc);
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    return call.getPlanner() instanceof HepPlanner;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    DynamicFilterConsumer topConsumer = call.rel(0);
    DynamicFilterConsumer bottomConsumer = call.rel(1);

    // The top consumer's probe is the bottom consumer, so getPartitionCols recurses through it
    // down to the scan.
    ImmutableBitSet partitionCols = ImmutableBitSet.of(getPartitionCols(topConsumer));
    int topPartitionColSize = partitionCols.intersect(ImmutableBitSet.of(topConsumer.getKeys())).cardinality();
    int bottomPartitionColSize = partitionCols.intersect(ImmutableBitSet.of(bottomConsumer.getKeys())).cardinality();

    // Example: partition columns at {0, 1}, top keys [0, 1] and bottom keys [3] give 2 > 0, so the
    // swap runs; equal nonzero counts, or a bottom consumer with more, leave the plan unchanged.
    if (topPartitionColSize > bottomPartitionColSize) {
      // put more partition columns on the bottom consumer to generate smaller partition
      RelNode newBottomConsumer = topConsumer.copy(bottomConsumer.getProbe(),
                                                   topConsumer.getFilterSrc(),
                                                   topConsumer.getKeys());
      // The old bottom consumer is rebuilt above the moved one with its own filter source and
      // keys, so only the order changes.
      RelNode newTopConsumer = bottomConsumer.copy(newBottomConsumer,
                                                   bottomConsumer.getFilterSrc(),
                                                   bottomConsumer.getKeys());
      call.transformTo(newTopConsumer);
    } else if (topPartitionColSize == 0 && bottomPartitionColSize == 0) {
      // if both have no partition column, put the smaller producer on bottom
      RelNode topFilterSrc  = topConsumer.getFilterSrc();
      RelNode bottomFilterSrc = bottomConsumer.getFilterSrc();
      // Unwraps only when both sources are vertices; if just one is wrapped, its vertex fails the
      // producer check below and nothing happens.
      if (topFilterSrc instanceof HepRelVertex && bottomFilterSrc instanceof HepRelVertex) {
        topFilterSrc = ((HepRelVertex) topFilterSrc).getCurrentRel();
        bottomFilterSrc = ((HepRelVertex) bottomFilterSrc).getCurrentRel();
      }
      if (topFilterSrc instanceof DynamicFilterProducer
          && bottomFilterSrc instanceof DynamicFilterProducer) {
        DynamicFilterProducer topProducer = (DynamicFilterProducer) topFilterSrc;
        DynamicFilterProducer bottomProducer = (DynamicFilterProducer) bottomFilterSrc;
        // Equal cardinalities or a larger top producer leave the order as it is.
        if (topProducer.getCardinality() < bottomProducer.getCardinality()) {
          RelNode newBottomConsumer = topConsumer.copy(bottomConsumer.getProbe(),
                                                       topConsumer.getFilterSrc(),
                                                       topConsumer.getKeys());
          RelNode newTopConsumer = bottomConsumer.copy(newBottomConsumer,
                                                       bottomConsumer.getFilterSrc(),
                                                       bottomConsumer.getKeys());
          call.transformTo(newTopConsumer);
        }
      }
    }
  }

  /**
   * Returns the positions in the scan's row type of the table's partition columns, or an empty
   * list when the probe chain does not end in a TableScan.
   */
  private List<Integer> getPartitionCols(DynamicFilterConsumer consumer) {
    RelNode probe = consumer.getProbe();
    if (probe instanceof HepRelVertex) {
      probe = ((HepRelVertex) probe).getCurrentRel();
    }
    if (probe instanceof TableScan) {
      TableScan scan = (TableScan) probe;
      // Assumes every scanned table here is an OdpsRelOptTable; any other table type fails this
      // cast.
      OdpsRelOptTable optTable = (OdpsRelOptTable) scan.getTable();
      OdpsTable table = optTable.getTable();
      List<Integer> partitionColIndex = Lists.newArrayList();
      List<String> fieldNames = scan.getRowType().getFieldNames();
      table.getPartitionColumnNames().forEach(name -> {
        // A partition column missing from the scan's row gives -1 and is skipped.
        int index = fieldNames.indexOf(name);
        if (index >= 0) {
          partitionColIndex.add(index);
        }
      });
      return partitionColIndex;
    } else if (probe instanceof DynamicFilterConsumer) {
      return getPartitionCols((DynamicFilterConsumer) probe);
    } else {
      return Lists.newArrayList();
    }
  }
}
