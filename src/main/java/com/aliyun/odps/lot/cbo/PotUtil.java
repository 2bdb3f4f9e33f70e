package com.aliyun.odps.lot.cbo;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import java.util.List;

/**
 * Questions about a physical plan (POT) that the input splitting asks.
 */
public final class PotUtil {

  private static final String INF_VERSION = "is_inf_version";

  private PotUtil() {
  }

  /**
   * Whether any table scan of the plan reads a table stored in the INF layout (file lists kept
   * in metadata files).
   */
  public static boolean isINFVersion(Pot.ExecutionPlan plan) {
    // A plan without a POT counts as not INF.
    if (plan == null || !plan.hasPot()) {
      return false;
    }
    for (Pot.Task task : plan.getPot().getTasksList()) {
      for (Pot.PhysicalOperator op : task.getOperatorTreeList()) {
        // Only operators listed directly in each task's operator tree list are examined; the first
        // flagged one ends the search.
        if (op.hasDataSource() && isINFVersion(op.getDataSource())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Whether the table scan of the data source carries the INF layout flag, in its parameters, its
   * storage descriptor or the storage descriptor of one of its partitions.
   */
  public static boolean isINFVersion(DataSourceProtos.DataSource dataSource) {
    if (dataSource == null || !dataSource.hasTableScan()) {
      return false;
    }
    Tablescan.TableScan ts = dataSource.getTableScan();
    // Table parameters come first, then the table's storage descriptor, then each partition's; any
    // one true flag is enough.
    if (isTrue(ts.getParametersList())) {
      return true;
    }
    if (ts.hasSd() && isTrue(ts.getSd().getParametersList())) {
      return true;
    }
    for (PartitionSpecProtos.PartitionSpec partition : ts.getPartitionsList()) {
      if (partition.hasSd() && isTrue(partition.getSd().getParametersList())) {
        return true;
      }
    }
    return false;
  }

  private static boolean isTrue(List<KeyValuePropertyProtos.KeyValueProperty> properties) {
    for (KeyValuePropertyProtos.KeyValueProperty p : properties) {
      if (INF_VERSION.equals(p.getKey())) {
        // Only the first entry with the key counts, so a later duplicate is never read; the value
        // compares case-insensitively, so TRUE counts too.
        return "true".equalsIgnoreCase(p.getValue());
      }
    }
    return false;
  }
}
