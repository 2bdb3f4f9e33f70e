/*
 * Guards scans of partitioned tables that have no partition pruning. The full-scan case is
 * recognised when the table is partitioned and getQualifiedPartitions() is null. The
 * odps.sql.allow.fullscan setting controls what happens next: a warning is logged only when the
 * key is set at all, and the query is rejected only when the key reads false. For example, an
 * unset key allows the scan without a warning, while "false" logs the warning and then throws.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;

public class TableScanValidator implements RelValidator {
  @Override
  public void validate(RelNode o) throws ValidationException {
    if (o instanceof TableScan) {
      TableScan node = (TableScan) o;
      OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable) node.getTable();
      OdpsTable table = odpsRelOptTable.getTable();
      if (table.isPartitioned() && odpsRelOptTable.getQualifiedPartitions() == null) {
        String msg = "Table(" + table.getProject() + "," + table.getName()
                     + ") is full scan with all partitions,"
                     + " please specify partition predicates." +
                     System.lineSeparator();
        OptimizerConfig config = (OdpsRelContext.getInstance(node.getCluster())).getConfig();
        if (config.get("odps.sql.allow.fullscan") != null) {

          OdpsRelContext.getInstance(node.getCluster())
              .getLogger().warn("PartitionedTableFullScan", msg);
        }
        // Defaults to true, so the scan is allowed unless the configuration explicitly says
        // otherwise.
        boolean allowFullScan = config.getBool("odps.sql.allow.fullscan", true);
        if (!allowFullScan) {
          throw new RuntimeException(msg);
        }
      }
    }
  }
}
