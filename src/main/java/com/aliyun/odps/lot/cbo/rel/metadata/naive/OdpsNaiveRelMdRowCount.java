/*
 * Estimates how many rows each relational operator emits, as Calcite row-count metadata. Most
 * methods ask the metadata query for their inputs' counts and scale them by a fixed rule: a sum
 * for union, a minimum for intersect and minus, offset and fetch trimming for limits, selectivity
 * factors for filters and joins, and fixed divisors for the physical aggregates. Where an input
 * count is missing, several methods fall back to the shared default of 1e7. The class is
 * registered through SOURCE, which sends each request to the overload matching the node's class.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.naive;

import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsPredicateSelectivityEstimator;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdRowCountBase;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.UserDefinedMultiJoin;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.adapter.enumerable.EnumerableLimit;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Calc;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Intersect;
import org.apache.calcite.rel.core.Minus;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.NumberUtil;

public class OdpsNaiveRelMdRowCount extends OdpsRelMdRowCountBase {

  /**
   * Fallback estimate of 1e7 rows when an input's count is null. It is also the starting ceiling
   * for intersect and minus, and the flat answer for every Calc.
   */
  private Double defaultRowCount = 1e7;

  /**
   * Binds the ROW_COUNT metadata method to this instance by reflection, so the most specific
   * getRowCount overload for a node's class answers.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          BuiltInMethod.ROW_COUNT.method, new OdpsNaiveRelMdRowCount());

  @Override
  public Double getRowCount(Union rel, RelMetadataQuery mq) {
    // The sum starts at zero, so a union of inputs with 100 and 200 rows gives 300.
    double rowCount = 0D;
    for (RelNode input : rel.getInputs()) {
      Double partialRowCount = mq.getRowCount(input);
      // A null input count trips the assertion when assertions are on. Otherwise that input counts
      // as defaultRowCount.
      if (partialRowCount == null) {
        assert false : "RowCount is not null";
        rowCount += defaultRowCount;
      } else {
        rowCount += partialRowCount;
      }
    }

    return rowCount;
  }

  @Override
  public Double getRowCount(Intersect rel, RelMetadataQuery mq) {
    // Starting from defaultRowCount caps the result at 1e7, so inputs of 500 and 2e8 rows give
    // 500, and inputs above 1e7 give 1e7. Null input counts are skipped.
    Double rowCount = defaultRowCount;
    for (RelNode input : rel.getInputs()) {
      Double partialRowCount = mq.getRowCount(input);
      if (rowCount == null || partialRowCount != null && partialRowCount < rowCount) {
        rowCount = partialRowCount;
      }
    }

    return rowCount;
  }

  @Override
  public Double getRowCount(Minus rel, RelMetadataQuery mq) {
    // Same minimum rule as intersect: the smallest known input count, capped at defaultRowCount.
    Double rowCount = defaultRowCount;
    for (RelNode input : rel.getInputs()) {
      Double partialRowCount = mq.getRowCount(input);
      if (rowCount == null || partialRowCount != null && partialRowCount < rowCount) {
        rowCount = partialRowCount;
      }
    }

    return rowCount;
  }


  @Override
  public Double getRowCount(Calc rel, RelMetadataQuery mq) {
    return defaultRowCount;
  }

  @Override
  public Double getRowCount(Sort rel, RelMetadataQuery mq) {
    final Double rowCount = mq.getRowCount(rel.getInput());
    if (rowCount == null) {
      return defaultRowCount;
    }

    // Skipped rows come off first, clamped at zero, then fetch caps the rest. With 100 input rows,
    // offset 30 and fetch 50: 70 remain, and 50 < 70, so the result is 50. With offset 120 the
    // result is 0.
    final int offset = rel.offset == null ? 0 : RexLiteral.intValue(rel.offset);
    double rc = Math.max(rowCount - offset, 0D);
    if (rel.fetch != null) {
      final int limit = RexLiteral.intValue(rel.fetch);
      if (limit < rc) {
        return (double) limit;
      }
    }

    return rc;
  }


  @Override
  public Double getRowCount(EnumerableLimit rel, RelMetadataQuery mq) {
    final Double rowCount = mq.getRowCount(rel.getInput());
    if (rowCount == null) {
      return defaultRowCount;
    }

    // Same offset-then-fetch arithmetic as the Sort overload, applied to a limit node.
    final int offset = rel.offset == null ? 0 : RexLiteral.intValue(rel.offset);
    double rc = Math.max(rowCount - offset, 0D);
    if (rel.fetch != null) {
      final int limit = RexLiteral.intValue(rel.fetch);
      if (limit < rc) {
        return (double) limit;
      }
    }

    return rc;
  }


  @Override
  public Double getRowCount(LogicalOdpsSemiJoin rel, RelMetadataQuery mq) {
    // Only the left side's rows can survive a semi join, so the left count is scaled by the
    // selectivity the metadata query reports for the left input with no predicate.
    return NumberUtil
        .multiply(mq.getSelectivity(rel.getLeft(), null), mq.getRowCount(rel.getLeft()));
  }

  @Override
  public Double getRowCount(Aggregate rel, RelMetadataQuery mq) {
    // An empty group set means one global group and therefore exactly one row. Otherwise the input
    // count is scaled by the aggregate's selectivity, which is 0.01 when OdpsNaiveRelMdSelectivity
    // answers, so 1,000,000 input rows give 10,000.
    if (rel.getGroupSet().cardinality() == 0) {
      return 1D;
    } else {
      return mq.getRowCount(rel.getInput()) * mq.getSelectivity(rel, null);
    }
  }

  @Override
  public Double getRowCount(
      TableScan rel,
      RelMetadataQuery mq) {
    return rel.estimateRowCount(mq);
  }

  @Override
  public Double getRowCount(Filter rel, RelMetadataQuery mq) {
    // The filter condition's estimated selectivity times the input count, so a selectivity of 0.2
    // over 5000 rows gives 1000.
    return NumberUtil.multiply(
        OdpsPredicateSelectivityEstimator.estimateSelectivity(rel.getCondition(), null, null),
        mq.getRowCount(rel.getInput()));
  }

  @Override
  public Double getRowCount(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
    long limit = rel.getLimit();
    // A limit of -1 means no limit. Otherwise the smaller of the limit and the input count wins,
    // so a limit of 1000 over 5000 rows gives 1000.
    if (limit != -1) {
      return Math.min(limit * 1.0, mq.getRowCount(rel.getInput()));
    }
    return mq.getRowCount(rel.getInput());
  }

  @Override
  public Double getRowCount(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    long limit = rel.getLimit();
    if (limit != -1) {
      return Math.min(limit * 1.0, mq.getRowCount(rel.getInput()));
    }
    return mq.getRowCount(rel.getInput());
  }

  @Override
  public Double getRowCount(OdpsMultiJoin rel, RelMetadataQuery mq) {
    // Starts from the first input and multiplies in each join item's parent count scaled by its
    // condition's selectivity. For example, 1000 × (500 × 0.1) = 50,000 for a single item.
    double product = mq.getRowCount(rel.getInput(0));
    for (OdpsJoinItem joinItem : rel.getJoinItems()) {
      double dRowCount = mq.getRowCount(rel.getItemParent(joinItem)) *
                         OdpsPredicateSelectivityEstimator
                             .estimateSelectivity(joinItem.getCondition(), null, null);
      product *= dRowCount;
    }
    return product;
  }

  public Double getRowCount(OdpsPhysicalHashAggregate rel, RelMetadataQuery mq) {
    ImmutableBitSet groupKey = rel.getGroupSet();
    if (groupKey.cardinality() == 0) {
      return 1D;
    } else {
      // Grouped hash aggregation assumes five input rows per group, so 1000 rows give 200. The
      // sorted variant below divides by 20 instead, giving 50.
      return mq.getRowCount(rel.getInput()) / 5;
    }
  }

  public Double getRowCount(OdpsPhysicalSortedAggregate rel, RelMetadataQuery mq) {
    ImmutableBitSet groupKey = rel.getGroupSet();
    if (groupKey.cardinality() == 0) {
      return 1D;
    } else {
      return mq.getRowCount(rel.getInput()) / 20;
    }
  }

  @Override
  public Double getRowCount(UserDefinedJoin rel, RelMetadataQuery mq) {
    double leftProduct = mq.getRowCount(rel.getLeft());
    double rightProduct = mq.getRowCount(rel.getRight());
    // Both side counts go to the shared base-class formula for user-defined joins.
    return OdpsRelMdRowCountBase.getUserDefineJoinRowCount(leftProduct,rightProduct);
  }

  @Override
  public Double getRowCount(UserDefinedMultiJoin rel, RelMetadataQuery mq) {
    // Fewer than two inputs is rejected with an exception. Otherwise each input's count is
    // collected in input order for the base-class formula.
    if (rel.getInputs().size()< 2) {
      throw new RuntimeException("UserDefinedJoin supported multi inputs,the inputs is " + rel.getInputs().size());
    } else {
      List<Double> l = new ArrayList<Double>();
      for (int i=0;i<rel.getInputs().size();i++) {
        l.add(mq.getRowCount(rel.getInput(i)));
      }
      return OdpsRelMdRowCountBase.getUserDefineJoinRowCount(l);
    }
  }
}
