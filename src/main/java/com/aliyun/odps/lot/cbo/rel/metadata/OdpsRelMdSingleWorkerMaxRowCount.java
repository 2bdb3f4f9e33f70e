/*
 * Calcite metadata handler that estimates how many rows a single worker can hold at most when rows
 * are partitioned by the given column set. Most node types fall back to the standard max row
 * count. An aggregate drops to one row, and a grouped limit filter drops to its limit, when their
 * grouping keys lie within that set. Sort applies its offset and fetch to the input's bound, and
 * Filter and Spool pass the input's bound through. Several overloads cast the query to
 * OdpsRelMetadataQuery, so it must be that subtype.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Util;

public class OdpsRelMdSingleWorkerMaxRowCount
    implements MetadataHandler<OdpsMetadata.SingleWorkerMaxRowCount> {

  /**
   * The provider binds this handler to the metadata method that takes an ImmutableBitSet; at
   * lookup it calls the overload whose node parameter best matches the node's runtime class, with
   * the RelNode overload catching the rest.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          new OdpsRelMdSingleWorkerMaxRowCount(),
          Types.lookupMethod(
              OdpsMetadata.SingleWorkerMaxRowCount.class,
              "getMaxRowCountForSingleWorker",
              ImmutableBitSet.class));

  @Override
  public MetadataDef<OdpsMetadata.SingleWorkerMaxRowCount> getDef() {
    return OdpsMetadata.SingleWorkerMaxRowCount.DEF;
  }

  public Double getMaxRowCountForSingleWorker(RelSubset subset, RelMetadataQuery mq,
                                              ImmutableBitSet group) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery)mq;
    Double min = null;

    // Uses the subset's cheapest member once the planner has chosen one, otherwise its original
    // node, since Util.first returns its first non-null argument.
    return ((OdpsRelMetadataQuery) mq).getMaxRowCountForSingleWorker(
        Util.first(subset.getBest(), subset.getOriginal()),
        group);
  }


  public Double getMaxRowCountForSingleWorker(Sort rel, RelMetadataQuery mq, ImmutableBitSet group) {
    Double rowCount = ((OdpsRelMetadataQuery) mq).getMaxRowCountForSingleWorker(rel.getInput(), group);
    // An unknown input bound is treated as unbounded, so only the fetch can limit the result.
    if (rowCount == null) {
      rowCount = Double.POSITIVE_INFINITY;
    }
    // Example: input bound 100, offset 30, fetch 50 gives max(100-30, 0) = 70, then 50; an
    // infinite input with fetch 10 gives 10.
    final int offset = rel.offset == null ? 0 : RexLiteral.intValue(rel.offset);
    rowCount = Math.max(rowCount - offset, 0D);

    if (rel.fetch != null) {
      final int limit = RexLiteral.intValue(rel.fetch);

      if (limit < rowCount) {
        return (double) limit;
      }
    }
    return rowCount;
  }

  public Double getMaxRowCountForSingleWorker(AbstractAggregate agg, RelMetadataQuery mq,
                                              ImmutableBitSet group) {
    // When the partitioning set contains every grouping key, rows of one aggregate group reach the
    // same worker, so each group yields one row; e.g. keys {0} inside {0,1} gives 1.0.
    if (group.contains(agg.getGroupSet())) {
      return 1.0;
    }
    return mq.getMaxRowCount(agg);
  }

  public Double getMaxRowCountForSingleWorker(OdpsLogicalWindowLimitFilter filter,
                                              RelMetadataQuery mq,
                                              ImmutableBitSet group) {
    // When the partitioning set covers the window keys, a worker keeps at most the limit rows for
    // a key.
    if (group.contains(filter.getGroup().keys)) {
      return filter.getGroup().limit.doubleValue();
    }
    return mq.getMaxRowCount(filter);
  }

  public Double getMaxRowCountForSingleWorker(OdpsPhysicalGroupedTopNFilter filter,
                                              RelMetadataQuery mq,
                                              ImmutableBitSet group) {
    if (group.contains(filter.getGroup().keys)) {
      return filter.getGroup().limit.doubleValue();
    }
    return mq.getMaxRowCount(filter);
  }

  public Double getMaxRowCountForSingleWorker(Filter filter,
                                              RelMetadataQuery mq, ImmutableBitSet group) {
    // A filter only removes rows, so its input's bound still holds.
    return ((OdpsRelMetadataQuery)mq).getMaxRowCountForSingleWorker(filter.getInput(), group);
  }

  public Double getMaxRowCountForSingleWorker(Spool rel, RelMetadataQuery mq, ImmutableBitSet group) {
    return ((OdpsRelMetadataQuery)mq).getMaxRowCountForSingleWorker(rel.getInput(), group);
  }

  public Double getMaxRowCountForSingleWorker(RelNode rel, RelMetadataQuery mq,
                                              ImmutableBitSet group) {
    return mq.getMaxRowCount(rel);
  }
}
