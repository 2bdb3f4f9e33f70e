/*
 * Row-count provider that prefers recorded history. For a streamline write node, it looks up the
 * node's task name and the job id. If the history plan holds that task with a single output and a
 * non-negative record count, that count is returned. Every other case, and every other node type,
 * uses the inherited estimate.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.hbo;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.complete.OdpsCompleteRelMdRowCount;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;

import org.apache.calcite.rel.metadata.BuiltInMetadata;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;

public class OdpsHBORelMdRowCount extends OdpsCompleteRelMdRowCount {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.ROW_COUNT.method, new OdpsHBORelMdRowCount());

  @Override
  public MetadataDef<BuiltInMetadata.RowCount> getDef() {
    return BuiltInMetadata.RowCount.DEF;
  }

  @Override
  public Double getRowCount(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    OdpsRelContext ctx = OdpsRelContext.getInstance(rel.getCluster());
    String taskName = ctx.getRelnode2TaskId().get(rel);
    String jobId = ctx.getConfig().getJobId();

    // Tasks with several outputs are skipped because their recorded count covers more than this
    // node.
    if (ctx.getHboTaskPlan() != null
        && ctx.getHboTaskPlan().hasPlan(jobId, taskName)
        && !ctx.getHboTaskPlan().hasMultiOutput(jobId, taskName)) {
      double rowcount = ctx.getHboTaskPlan().getOutputRecords(ctx.getConfig().getJobId(), taskName);
      // A negative recorded count is treated as unavailable.
      if (rowcount >= 0) {
        return rowcount;
      }
    }
    return super.getRowCount(rel, mq);
  }
}
