/*
 * Defines the logical table scan, created with Convention.NONE traits and copied with new traits
 * over the same table. Its explain output gains the table's data version only when the writer is
 * the result cache's digest writer, so digests built for the result cache change when the table's
 * data version changes.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.plan.resultcache.ResultCacheDigestGenerator;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsLogicalTableScan extends TableScan {
  private static final Log LOG = LogFactory.getLog(OdpsLogicalTableScan.class);

  protected OdpsLogicalTableScan(RelOptCluster cluster, RelTraitSet traitSet,
      RelOptTable table) {
    super(cluster, traitSet, table);
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    assert inputs.isEmpty();
    return new OdpsLogicalTableScan(getCluster(), traitSet, getTable());
  }

  public static OdpsLogicalTableScan create(RelOptCluster cluster, RelOptTable relOptTable) {
    final RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);
    return new OdpsLogicalTableScan(cluster, traitSet, relOptTable);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    pw = super.explainTerms(pw);
    if (pw instanceof ResultCacheDigestGenerator.RelWriterWithDataVersion) {
      // The cast requires every scan reaching this writer to be over an OdpsRelOptTable; any other
      // table type throws ClassCastException.
      OdpsRelOptTable table = (OdpsRelOptTable)getTable();
      String version = table.getDataVersion();
      // The version is logged at info level each time a result cache digest is built for this
      // scan.
      LOG.info("data version for result cache digest: " + version);
      pw = pw.item("version", version);
    }
    return pw;
  }
  
}
