package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.OperatorStatsPlan;
import com.aliyun.odps.lot.cbo.freeride.LogicalStatistics;
import com.aliyun.odps.lot.cbo.freeride.LogicalStatisticsBuilder;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.metadata.RelMdUtil;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Helpers shared by the metadata handlers and the physical cost functions: value sizes of row
 * types, data sizes of inputs, row counts from history statistics and operator signatures.
 */
public final class OdpsRelMdUtils {

  /**
   * Bytes assumed for a string, binary or complex value whose length is unknown.
   */
  private static final double UNKNOWN_LENGTH_VALUE_SIZE = 32d;
  /**
   * One KiB.
   */
  private static final double MINOR_MEMORY_COST = 1024d;

  private OdpsRelMdUtils() {
  }

  /**
   * Bytes an operator holds per input row type just to process rows of it: one value of each
   * field.
   */
  public static double baseMemoryCost(RelDataType rowType) {
    // Example: a row (INTEGER, BIGINT, VARCHAR(10)) gives 4 + 8 + 10 = 22 bytes.
    return typeValueSize(rowType);
  }

  /**
   * Memory of an operator that keeps nothing but a few values.
   */
  public static double minorMemoryCost() {
    return MINOR_MEMORY_COST;
  }

  /**
   * Bytes per row a filter evaluates.
   */
  public static double getTypeValueSizeOfFilter(RelDataType rowType) {
    return typeValueSize(rowType);
  }

  /**
   * Bytes per row a sink buffers.
   */
  public static double getTypeValueSizeOfSink(RelDataType rowType) {
    return typeValueSize(rowType);
  }

  private static double typeValueSize(RelDataType type) {
    // A struct is the sum of its fields, recursively; a struct with no fields gives 0.
    if (type.isStruct()) {
      double size = 0;
      for (RelDataTypeField field : type.getFieldList()) {
        size += typeValueSize(field.getType());
      }
      return size;
    }
    switch (type.getSqlTypeName()) {
      case BOOLEAN:
      case TINYINT:
        return 1d;
      case SMALLINT:
        return 2d;
      case INTEGER:
      case FLOAT:
      case REAL:
      case DATE:
      case TIME:
      case INTERVAL_YEAR:
      case INTERVAL_YEAR_MONTH:
      case INTERVAL_MONTH:
        return 4d;
      case BIGINT:
      case DOUBLE:
      case TIMESTAMP:
      case INTERVAL_DAY:
      case INTERVAL_DAY_HOUR:
      case INTERVAL_DAY_MINUTE:
      case INTERVAL_DAY_SECOND:
      case INTERVAL_HOUR:
      case INTERVAL_HOUR_MINUTE:
      case INTERVAL_HOUR_SECOND:
      case INTERVAL_MINUTE:
      case INTERVAL_MINUTE_SECOND:
      case INTERVAL_SECOND:
        return 8d;
      case DECIMAL:
        return 16d;
      case CHAR:
      case VARCHAR:
      case BINARY:
      case VARBINARY:
        int precision = type.getPrecision();
        // VARCHAR(10) gives 10; a precision of 32 or more, or none given (zero or negative), gives
        // 32.
        return precision > 0 && precision < UNKNOWN_LENGTH_VALUE_SIZE ? precision
            : UNKNOWN_LENGTH_VALUE_SIZE;
      default:
        // Arrays, maps and other types count 32 bytes whatever they hold.
        return UNKNOWN_LENGTH_VALUE_SIZE;
    }
  }

  /**
   * Bytes of data each node produces: its row count times its average row size.
   */
  public static List<Double> getSize(List<RelNode> nodes) {
    List<Double> sizes = new ArrayList<>(nodes.size());
    for (RelNode node : nodes) {
      // Each node's own cluster query is used, so a statistics-aware query applies here too.
      RelMetadataQuery mq = node.getCluster().getMetadataQuery();
      Double rowCount = mq.getRowCount(node);
      Double rowSize = mq.getAverageRowSize(node);
      if (rowCount == null || rowSize == null) {
        // A node with an unknown count or row size gets Double.MAX_VALUE and so ranks largest in
        // any size comparison.
        sizes.add(Double.MAX_VALUE);
      } else {
        sizes.add(rowCount * rowSize);
      }
    }
    return sizes;
  }

  /**
   * The row count history statistics give for the node (matched by its operator signature), or
   * null when there are none.
   */
  public static Double getRowCountFromStats(RelNode rel) {
    OdpsRelContext context = OdpsRelContext.getInstance(rel.getCluster());
    OperatorStatsPlan plan = context.getOperatorStatsPlan();
    if (plan == null) {
      return null;
    }
    // Null when the cluster's metadata query is not an OdpsRelMetadataQuery.
    String signature = getRelNodeSignatures(rel);
    if (signature == null) {
      return null;
    }
    try {
      // Statistics are looked up by the MD5 hex of the signature, not by the signature text.
      OperatorStatsPlan.OperatorStatsInfo info = plan.getOperatorStatsInfo(genMD5Str(signature));
      if (info == null || info.getRowCount() == null) {
        return null;
      }
      return info.getRowCount().doubleValue();
    } catch (Exception e) {
      // Any lookup failure counts as no statistics, so the caller falls back to estimates.
      return null;
    }
  }

  /**
   * The operator signature of a node, or null when it has none.
   */
  public static String getRelNodeSignatures(RelNode rel) {
    RelMetadataQuery mq = rel.getCluster().getMetadataQuery();
    if (!(mq instanceof OdpsRelMetadataQuery)) {
      return null;
    }
    return ((OdpsRelMetadataQuery) mq).getRelNodeSignatures(rel, true);
  }

  /**
   * Lower-case hex MD5 of the UTF-8 bytes of the text.
   */
  public static String genMD5Str(String text) {
    return DigestUtils.md5Hex(text);
  }

  public static Double getJoinDistinctRowCount(RelMetadataQuery mq, Join join,
                                               JoinRelType joinType, ImmutableBitSet groupKey,
                                               RexNode predicate, boolean useMaxNdv) {
    return RelMdUtil.getJoinDistinctRowCount(mq, join, joinType, groupKey, predicate, useMaxNdv);
  }

  /**
   * Maps group-by output columns of an aggregate to the input columns they group on; aggregate
   * result columns are dropped.
   */
  public static void setAggChildKeys(ImmutableBitSet groupKey, Aggregate aggRel,
                                     ImmutableBitSet.Builder childKey) {
    RelMdUtil.setAggChildKeys(groupKey, aggRel, childKey);
  }

  /**
   * The nodes a node's rows come from through single-input nodes: going down from the node,
   * every node with no input or with several inputs is one of them.
   */
  public static List<RelNode> transitiveAncestors(RelNode rel, RelMetadataQuery mq) {
    List<RelNode> result = Lists.newArrayList();
    collectAncestors(rel, result);
    return result;
  }

  private static void collectAncestors(RelNode rel, List<RelNode> result) {
    // Subsets and Hep vertices report no inputs, so without unwrapping each would be collected as
    // a leaf.
    RelNode node = unwrap(rel);
    // Only single-input nodes are followed, so the list always holds exactly one node: the first
    // one going down with zero or several inputs.
    if (node.getInputs().size() == 1) {
      collectAncestors(node.getInput(0), result);
    } else {
      result.add(node);
    }
  }

  /**
   * The node a planner placeholder stands for: a Hep vertex's current node, a Volcano subset's
   * best node (its original node while it has none); any other node itself.
   */
  public static RelNode unwrap(RelNode rel) {
    if (rel instanceof RelSubset) {
      RelSubset subset = (RelSubset) rel;
      // The best node is null until the planner has costed an implementation of the subset.
      return subset.getBest() != null ? subset.getBest() : subset.getOriginal();
    }
    if (rel instanceof HepRelVertex) {
      return ((HepRelVertex) rel).getCurrentRel();
    }
    return rel;
  }

  /**
   * Statistics of the rows a sink writes, from the metadata of its input: the density (distinct
   * values per row) of each written column, and the lower and upper bounds of each column when the
   * input is constant in it.
   */
  public static LogicalStatistics deduceStatistics(RelMetadataQuery mq, TableSink sink,
                                                   boolean isCtas) {
    RelNode input = sink.getInput();
    List<String> names = sink.getRowType().getFieldNames();
    LogicalStatisticsBuilder builder = new LogicalStatisticsBuilder(names);
    Double rowCount = mq.getRowCount(input);
    // An unknown or non-positive row count yields statistics with no densities and avoids dividing
    // by zero.
    if (rowCount == null || rowCount <= 0) {
      return builder.build();
    }
    List<RexNode> projects = sink.getProjects();
    for (int i = 0; i < projects.size(); i++) {
      RexNode project = projects.get(i);
      // Only sink columns written straight from an input column get a density.
      if (!(project instanceof RexInputRef)) {
        continue;
      }
      int column = ((RexInputRef) project).getIndex();
      // A null predicate counts distinct values over all input rows.
      Double ndv = mq.getDistinctRowCount(input, ImmutableBitSet.of(column), null);
      if (ndv != null) {
        // The density is keyed by the sink column i, not the input column, and capped at 1: 50
        // distinct values in 1000 rows give 0.05, while 1200 give 1.0.
        builder.addDensity(ImmutableBitSet.of(i), Math.min(1d, ndv / rowCount));
      }
    }
    return builder.build();
  }

  /**
   * Finds the input columns an expression is computed from, when it is built from them by
   * built-in functions only; for INJECTIVE mode, only by functions that map different inputs to
   * different outputs (casts and plain references). Returns null for other expressions.
   */
  public static class BuiltInFunctionChecker extends RexVisitorImpl<ImmutableBitSet> {

    /**
     * Which functions are accepted.
     */
    public enum MapTypeTraitMode {
      INJECTIVE,
      ANY
    }

    private final MapTypeTraitMode mode;

    public BuiltInFunctionChecker(MapTypeTraitMode mode) {
      super(true);
      this.mode = mode;
    }

    @Override
    public ImmutableBitSet visitInputRef(RexInputRef inputRef) {
      return ImmutableBitSet.of(inputRef.getIndex());
    }

    @Override
    public ImmutableBitSet visitLiteral(RexLiteral literal) {
      // A literal adds no columns but does not reject; a constant expression gives an empty set.
      return ImmutableBitSet.of();
    }

    @Override
    public ImmutableBitSet visitCall(RexCall call) {
      // A call to a non-builtin function rejects the whole expression.
      if (call.getOperator() instanceof OdpsSqlFunction
          && !((OdpsSqlFunction) call.getOperator()).isBuiltin()) {
        return null;
      }
      // A non-deterministic call can give different results for equal inputs.
      if (!call.getOperator().isDeterministic()) {
        return null;
      }
      // Example: CAST($0 AS BIGINT) gives {0} in both modes; $0 + $1 gives {0, 1} in ANY mode and
      // null in INJECTIVE mode.
      if (mode == MapTypeTraitMode.INJECTIVE && call.getKind() != SqlKind.CAST) {
        return null;
      }
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      for (RexNode operand : call.getOperands()) {
        ImmutableBitSet bits = operand.accept(this);
        // One rejected operand rejects the whole call.
        if (bits == null) {
          return null;
        }
        builder.addAll(bits);
      }
      return builder.build();
    }
  }
}
