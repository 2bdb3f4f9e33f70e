/*
 * Throws when a table scan has no qualified partition list and the table's partition count exceeds
 * the threshold; any other node passes.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;

/**
 * validate partition list predicate for partition table
 */
public class NumPartitionsRelValidator implements RelValidator {

  private final int threshold;

  NumPartitionsRelValidator(int threshold) {
    this.threshold = threshold;
  }

  @Override
  public void validate(RelNode node) throws ValidationException {
    if (!(node instanceof TableScan)) {
      return;
    }

    TableScan ts = (TableScan) node;
    OdpsRelOptTable table = (OdpsRelOptTable) ts.getTable();
    // A non-null list means partition predicates were applied, even if the list is empty, so the
    // scan passes.
    if (table.getQualifiedPartitions() != null) {
      return;
    }

    int size = table.getTable().getPartitions().size();
    // With threshold 100, a table of 150 partitions fails and one of exactly 100 passes.
    if (size > threshold) {
      throw new ValidationException("No partition predicate found for table "
          + table.getTable().getName()
          + ", while number of partitions " + size + " exceeded threshold " + threshold
          + ". See setting item " + "odps.select.strict.mode.ppr.count" + ".");
    }
  }

}
