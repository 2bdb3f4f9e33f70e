/*
 * Computes a row count for a plan node that is known with confidence, where -1.0 means no reliable
 * count and null means unknown. The overloads are picked by node class through `SOURCE`, and most
 * of them recurse into children via `OdpsRelMetadataQuery`, which `mq` must be. Leaves give
 * concrete numbers: a table scan gives its estimate and a `Values` node gives its tuple count.
 * Joins and unhandled nodes give -1.0, and most operators keep a negative result from their
 * inputs. Row-preserving operators forward their input's count, while limits, sorts with fetch and
 * aggregates adjust it.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;

import org.apache.calcite.adapter.enumerable.EnumerableLimit;
import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Intersect;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Minus;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.SortExchange;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.util.Util;

public class OdpsRelMdConfidenceRowCount implements
        MetadataHandler<OdpsMetadata.ConfidenceRowCount> {

  /**
   * Shared stateless handler; `SOURCE` wraps this same instance.
   */
  public static final OdpsRelMdConfidenceRowCount INSTANCE =
      new OdpsRelMdConfidenceRowCount();

  /**
   * Exposes every `confidenceRowCount` overload of `INSTANCE` as a provider for the
   * `ConfidenceRowCount` metadata interface.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          INSTANCE, Types.lookupMethod(OdpsMetadata.ConfidenceRowCount.class,
              "confidenceRowCount"));

  //~ Methods ----------------------------------------------------------------

  @Override
  public MetadataDef<OdpsMetadata.ConfidenceRowCount> getDef() {
    return OdpsMetadata.ConfidenceRowCount.DEF;
  }

  /**
   * Adds up the input counts, but any negative input makes the whole union -1.0. For example, 10
   * and 5 give 15, while 10 and -1 give -1.0.
   */
  public Double confidenceRowCount(Union rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    double rowCount = 0.0;
    for (RelNode input : rel.getInputs()) {
      Double partialRowCount = omq.getConfidenceRowCount(input);
      if (partialRowCount < 0) {
        return -1.0;
      } else {
        rowCount+= partialRowCount.doubleValue();
      }
    }
    return rowCount;
  }

  /**
   * Keeps the smallest non-null input count, with the first input seeding the result even when it
   * is null. Inputs 10 and 4 give 4, and a -1.0 input wins as the smallest.
   */
  public Double confidenceRowCount(Intersect rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    Double rowCount = null;
    for (RelNode input : rel.getInputs()) {
      Double partialRowCount = omq.getConfidenceRowCount(input);
      if (rowCount == null
          || partialRowCount != null && partialRowCount < rowCount) {
        rowCount = partialRowCount;
      }
    }
    return rowCount;
  }

  /**
   * The first input bounds the difference, so its count is returned unchanged.
   */
  public Double confidenceRowCount(Minus rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getInput(0));
  }

  /**
   * Returns the input's count unchanged, which can only overstate the filter's output.
   */
  public Double confidenceRowCount(Filter rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getInput());
  }

  public Double confidenceRowCount(Project rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getInput());
  }

  public Double confidenceRowCount(Window rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getInput());
  }

  /**
   * A null input count is treated as unbounded, and a negative one short-circuits to -1.0. The
   * offset is subtracted and floored at zero, then fetch caps the result. Input 100 with offset 30
   * and fetch 50 gives 70, capped to 50. Input 20 with offset 30 gives 0.
   */
  public Double confidenceRowCount(Sort rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    Double rowCount = omq.getConfidenceRowCount(rel.getInput());
    if (rowCount == null) {
      rowCount = Double.POSITIVE_INFINITY;
    } else if (rowCount < 0) {
      return -1.0;
    }

    final int offset = (rel.offset == null) ? 0 : RexLiteral.intValue(rel.offset);
    rowCount = Math.max(rowCount - offset, 0D);

    if (rel.fetch != null) {
      final int limit = RexLiteral.intValue(rel.fetch);
      if (limit < rowCount) {
        return (double) limit;
      }
    }
    return rowCount;
  }

  /**
   * Uses the same offset and fetch arithmetic as `Sort`. A null input with fetch 10 stays infinite
   * after the offset and is then capped to 10.
   */
  public Double confidenceRowCount(EnumerableLimit rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    Double rowCount = omq.getConfidenceRowCount(rel.getInput());
    if (rowCount == null) {
      rowCount = Double.POSITIVE_INFINITY;
    } else if (rowCount < 0) {
      return -1.0;
    }

    final int offset = (rel.offset == null) ? 0 : RexLiteral.intValue(rel.offset);
    rowCount = Math.max(rowCount - offset, 0D);

    if (rel.fetch != null) {
      final int limit = RexLiteral.intValue(rel.fetch);
      if (limit < rowCount) {
        return (double) limit;
      }
    }
    return rowCount;
  }

  public Double confidenceRowCount(Aggregate rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    if (rel.getGroupSet().isEmpty()) {
      // Aggregate with no GROUP BY always returns 1 row (even on empty table).
      return 1D;
    }

    Double rowCount = omq.getConfidenceRowCount(rel.getInput());
    if (rowCount == null) {
      return null;
    }

    // Multiplies by the number of grouping sets, so 100 input rows with 3 grouping sets give 300.
    // A -1.0 input becomes -3.0, which is still negative.
    return rowCount * rel.getGroupSets().size();
  }

  /**
   * Join output size is never treated as known here.
   */
  public Double confidenceRowCount(Join rel, RelMetadataQuery mq) {
    return -1.0;
  }

  public Double confidenceRowCount(TableScan rel, RelMetadataQuery mq) {
    return rel.estimateRowCount(mq);
  }

  public Double confidenceRowCount(Values values, RelMetadataQuery mq) {
    return (double) values.getTuples().size();
  }

  /**
   * Uses the best plan of the Volcano subset, or the original node when no best exists yet.
   */
  public Double confidenceRowCount(RelSubset subset, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(
        Util.first(subset.getBest(), subset.getOriginal()));
  }

  public Double confidenceRowCount(Spool rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getInput());
  }

  // Catch-all rule when none of the others apply.
  public Double confidenceRowCount(RelNode rel, RelMetadataQuery mq) {
    return -1.0;
  }

  /**
   * A multi-way join, like a binary join, has no confident count.
   */
  public Double confidenceRowCount(OdpsMultiJoin rel, RelMetadataQuery mq) {
    return -1.0;
  }

  public Double confidenceRowCount(OdpsPhysicalHashAggregate rel,
      RelMetadataQuery mq) {
    return getPhysicalAggregateConfidenceRowCount(rel, mq);
  }

  public Double confidenceRowCount(OdpsPhysicalSortedAggregate rel,
      RelMetadataQuery mq) {
    return getPhysicalAggregateConfidenceRowCount(rel, mq);
  }

  /**
   * Unlike the logical `Aggregate` overload, this returns the input count with no grouping-set
   * factor. Without a GROUP BY it gives 1, matching a single output row.
   */
  private Double getPhysicalAggregateConfidenceRowCount(AbstractAggregate agg,
      RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    if (agg.getGroupSet().isEmpty()) {
      return 1D;
    }
    return omq.getConfidenceRowCount(agg.getInput());
  }

  /**
   * A limit of -1 means no limit. Otherwise the smaller of the limit and the input count is taken,
   * so limit 100 with input 40 gives 40, and an input of -1.0 stays -1.0.
   */
  public Double confidenceRowCount(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    long limit = rel.getLimit();
    if (limit != -1) {
      return Math.min(limit * 1.0, omq.getConfidenceRowCount(rel.getInput()));
    } else {
      return omq.getConfidenceRowCount(rel.getInput());
    }
  }

  /**
   * Uses the same limit handling as the streamline read: -1 means no limit, and otherwise the
   * result is capped by the input count.
   */
  public Double confidenceRowCount(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    long limit = rel.getLimit();
    if (limit != -1) {
      return Math.min(limit * 1.0, omq.getConfidenceRowCount(rel.getInput()));
    } else {
      return omq.getConfidenceRowCount(rel.getInput());
    }
  }

  public Double confidenceRowCount(Exchange rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getInput());
  }

  public Double confidenceRowCount(SortExchange rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getInput());
  }

  /**
   * Follows the scan's root node instead of a relational input.
   */
  public Double confidenceRowCount(AbstractQueryableTableScan rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidenceRowCount(rel.getRoot());
  }

}

// End OdpsRelMdConfidenceRowCount.java
