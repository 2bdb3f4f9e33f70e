/*
 * Converts a table scan exactly as TableScanToPot does, then switches the shared rel context into
 * local mode after the scan operator has been added.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;

import org.apache.calcite.rel.RelNode;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalTableScanToPot extends TableScanToPot {
  private static final Log LOG = LogFactory.getLog(LocalTableScanToPot.class);

  @Override
  public void apply(OdpsPhysicalTableScan node, int ordinal,
                    RelNode parent, PotConverter.ConvertContext ctx) {
    super.apply(node, ordinal, parent, ctx);
    ctx.odpsRelContext.setLocalMode(true);
  }
}
