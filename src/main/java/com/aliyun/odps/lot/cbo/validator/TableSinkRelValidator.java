/*
 * Rejects conflicting writes to the same table among the TableSink inputs of a VirtualRoot; other
 * nodes are ignored. Every pair of sinks is compared once with isValid, in O(n²) pairs. The first
 * conflicting pair logs a warning and throws a ValidationException naming the table.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;

public class TableSinkRelValidator implements RelValidator {

  private static final String TABLESINK_DUPLICATE =
      "Illegal usage: If the same table/partition exist in multiple INSERT clauses, all INSERT clauses should be INSERT INTO: ";

  @Override
  public void validate(RelNode relNode) throws ValidationException {
    if (!(relNode instanceof VirtualRoot)) {
      return;
    }

    List<RelNode> inserts = relNode.getInputs().stream()
        .filter(n -> n instanceof TableSink).collect(Collectors.toList());

    for (int i = 0; i < inserts.size(); i++) {
      TableSink ts = (TableSink) inserts.get(i);
      for (int j = i + 1; j < inserts.size(); j++) {
        TableSink otherTs = (TableSink) inserts.get(j);
        if (!isValid(ts, otherTs)) {
          OdpsRelContext.getInstance(ts.getCluster()).getLogger()
              .warn("tablesink.dynamic.partition.duplicate", TABLESINK_DUPLICATE);
          throw new ValidationException(
              String.format("%s %s", TABLESINK_DUPLICATE, ((OdpsRelOptTable) otherTs.getTable()).getName()));
        }
      }
    }
  }

  /**
   * Tables are matched by name only, and two INSERT INTO sinks never conflict. For two overwrites,
   * the pair is valid if either side has a dynamic partition spec or the static specs differ. For
   * example, two OVERWRITEs of partition ds='1' are rejected. With one overwrite and one INSERT
   * INTO, the pair is valid only if neither side is dynamic and the static specs differ. In both
   * overwrite cases, a null partition on the first sink makes the pair invalid.
   */
  private boolean isValid(TableSink ths, TableSink that) {
    OdpsRelOptTable tbl = (OdpsRelOptTable) ths.getTable();
    OdpsRelOptTable otherTbl = (OdpsRelOptTable) that.getTable();

    if (tbl.getName().equals(otherTbl.getName())) {
      RelOptPartition pt = ths.getPartition();
      RelOptPartition otherPt = that.getPartition();
      if (ths.isOverwrite() && that.isOverwrite()) {
        return pt != null && (!pt.getDynamicPartitionSpec().isEmpty()
                              || !otherPt.getDynamicPartitionSpec().isEmpty()
                              || !pt.getStaticPartitionSpec().equals(otherPt.getStaticPartitionSpec()));
      }

      if (ths.isOverwrite() || that.isOverwrite()) {
        return pt != null && pt.getDynamicPartitionSpec().isEmpty()
               && otherPt.getDynamicPartitionSpec().isEmpty()
               && !pt.getStaticPartitionSpec().equals(otherPt.getStaticPartitionSpec());
      }
    }
    return true;
  }
}
