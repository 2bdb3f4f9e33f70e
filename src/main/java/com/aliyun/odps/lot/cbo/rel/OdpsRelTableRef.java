package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import org.apache.calcite.rex.RexTableInputRef;

/**
 * Makes the table references of ODPS tables. RelTableRef compares references by the qualified
 * name of the table, which for an ODPS table also names its partitions and clustering, so two
 * scans of one table on different partitions are not merged.
 */
public class OdpsRelTableRef {

  private OdpsRelTableRef() {
  }

  public static RexTableInputRef.RelTableRef of(OdpsRelOptTable table, int entityNumber) {
    return RexTableInputRef.RelTableRef.of(table, entityNumber);
  }
}
