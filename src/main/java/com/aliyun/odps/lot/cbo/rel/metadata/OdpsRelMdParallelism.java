/*
 * Supplies parallelism metadata to the optimizer's metadata queries: whether an operator starts a
 * phase, and how many splits it should run with. The handlers are registered through reflection,
 * so a query runs the overload whose parameter type best matches the operator, and falls back to
 * the `RelNode` versions otherwise. Split estimates come from the optimizer config reached through
 * the cluster's context. Every path where no estimate applies returns -1.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.BuiltInMetadata;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdParallelism;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class OdpsRelMdParallelism extends RelMdParallelism {

  private static final Method METHOD_SPLITCOUNT =
      Types.lookupMethod(BuiltInMetadata.Parallelism.class, "splitCount");
  private static final Method METHOD_ISPHASETRANSITION =
      Types.lookupMethod(BuiltInMetadata.Parallelism.class, "isPhaseTransition");

  /**
   * Only the two methods listed here are routed to this handler, so `splitCount` and
   * `isPhaseTransition` are its whole surface.
   */
  public static final RelMetadataProvider SOURCE = ReflectiveRelMetadataProvider.reflectiveSource(
      new OdpsRelMdParallelism(),
      METHOD_ISPHASETRANSITION,
      METHOD_SPLITCOUNT);

  /**
   * A streamline read always begins a new phase, even though it has inputs and the catch-all would
   * answer false for it.
   */
  public Boolean isPhaseTransition(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
    return true;
  }

  /** Catch-all implementation for
   * {@link BuiltInMetadata.Parallelism#isPhaseTransition()},
   * invoked using reflection. */
  @Override
  public Boolean isPhaseTransition(RelNode rel, RelMetadataQuery mq) {
    // Leaf operators such as scans start a phase, and any operator with inputs does not.
    return rel.getInputs().isEmpty();
  }

  public Integer splitCount(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    final OdpsRelContext context = OdpsRelContext.getInstance(rel.getCluster());
    final OptimizerConfig config = context.getConfig();
    final double parallelismRatio = config.getParallelismRatio();
    // A non-positive ratio turns off the estimate for this operator.
    if (parallelismRatio <= 0) {
      return -1;
    }

    // The estimate is made only when the write is fed by exactly one ancestor that is itself a
    // leaf. That leaf's row count and row size then drive the result.
    final List<RelNode> rels = OdpsRelMdUtils.transitiveAncestors(rel, mq);
    if (rels.size() != 1 || !rels.get(0).getInputs().isEmpty()) {
      return -1;
    }

    final RelNode s = rels.get(0);
    final double rowCount = mq.getRowCount(s);
    final double io = rowCount * mq.getAverageRowSize(s);
    final double splitSizeMb = config.getSplitSizeMb();
    final double splitRows = config.getSplitRows();

    // Splits are taken by bytes or by rows, whichever needs more, then rounded up and scaled by
    // the ratio. For example, 1e6 rows at 100 bytes each with 256 MB splits give 0.37. With 500000
    // rows per split they give 2. The larger is 2, and a ratio of 1.5 gives 3.
    return (int) (Math.ceil(Math.max(
        io / (splitSizeMb * 1024 * 1024), rowCount / splitRows)) * parallelismRatio);
  }

  public Integer splitCount(OdpsPhysicalTableScan rel, RelMetadataQuery mq) {
    final OdpsRelContext context = OdpsRelContext.getInstance(rel.getCluster());
    final OptimizerConfig config = context.getConfig();
    final double parallelismRatio = config.getParallelismRatio();
    if (parallelismRatio <= 0) {
      return -1;
    }

    final double rowCount = mq.getRowCount(rel);
    final double io = rowCount * mq.getAverageRowSize(rel);
    final double splitSizeMb = config.getSplitSizeMb();
    final double splitRows = config.getSplitRows();

    // This is the same formula as for writes, applied to the scan's own statistics.
    return (int) (Math.ceil(Math.max(
        io / splitSizeMb / 1024 / 1024, rowCount / splitRows)) * parallelismRatio);
  }

  public Integer splitCount(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
    final OdpsRelContext context = OdpsRelContext.getInstance(rel.getCluster());
    final OptimizerConfig config = context.getConfig();

    if (!config.isEstimateParallelismEnabled()) {
      return -1;
    }

    final double io = mq.getRowCount(rel) * mq.getAverageRowSize(rel);
    final int idealSplitSize = config.getIdealSize();
    // For example, io 1000 with ideal size 300 rounds up to 4, and an adjust ratio of 0.5 makes
    // that 2.
    final int parallelism = (int) (Math.ceil(io/idealSplitSize)
        * config.getAdjustEstimatedParallelismRatio());
    // The result is clamped to the configured bounds. Because the max is applied last, it wins if
    // the minimum exceeds it.
    return Math.min(
            Math.max(config.getMinEstimatedParallelism(), parallelism),
            config.getMaxEstimatedParallelism());
  }

  public Integer splitCount(Spool rel, RelMetadataQuery mq) {
    // A spool takes its input's split count. The cast requires the ODPS metadata query.
    final OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.splitCount(rel.getInput());
  }

  /** Catch-all implementation for
   * {@link BuiltInMetadata.Parallelism#splitCount()},
   * invoked using reflection. */
  @Override
  public Integer splitCount(RelNode rel, RelMetadataQuery mq) {
    return -1;
  }
}
