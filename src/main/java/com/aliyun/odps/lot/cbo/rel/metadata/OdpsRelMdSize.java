/*
 * Supplies Calcite average column-size and row-size estimates for the ODPS node types.
 * Pass-through nodes such as Spool, streamline read and write, table sink and grouped top-N reuse
 * their input's sizes. Table scans read per-column average length statistics and register which
 * statistics were used. Aggregates, multi-joins and table function scans build their per-column
 * lists from input sizes and declared types. averageRexSize estimates expression sizes by operator
 * name. When no sizes can be found, the type-based defaults from OdpsStatsUtils fill in, and
 * averageRowSize sums a node's column sizes.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.freeride.ColumnStatRef;
import com.aliyun.odps.lot.cbo.plan.OdpsColMetadata;
import com.aliyun.odps.lot.cbo.plan.OdpsStatsUtils;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.GroupingSetsUtil;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.CyclicMetadataException;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelMdSize;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableNullableList;
import org.apache.calcite.util.Pair;

public class OdpsRelMdSize extends RelMdSize {

  /**
   * Registers this handler for both the AVERAGE_COLUMN_SIZES and AVERAGE_ROW_SIZE methods;
   * reflective dispatch picks the overload that best matches the node's class.
   */
  public static final RelMetadataProvider SOURCE = ReflectiveRelMetadataProvider.reflectiveSource(
      new OdpsRelMdSize(), BuiltInMethod.AVERAGE_COLUMN_SIZES.method,
      BuiltInMethod.AVERAGE_ROW_SIZE.method);

  public List<Double> averageColumnSizes(RelSubset rel, RelMetadataQuery mq) {
    RelNode chooseRel = rel.getBest() != null ? rel.getBest() : rel.getOriginal();
    assert (chooseRel != null);
    List<Double> result = null;
    // A metadata cycle through the subset yields null instead of propagating, so callers such as
    // averageRowSize fall back to type-based defaults.
    try {
      result = mq.getAverageColumnSizes(chooseRel);
    } catch (CyclicMetadataException e) {
      // ignored
    }
    return result;
  }

  @Override
  public List<Double> averageColumnSizes(RelNode rel, RelMetadataQuery mq) {
    // Any node without a more specific overload gets purely type-based sizes for every column, not
    // Calcite's derived estimates.
    return defaultAverageRowSize(rel);
  }

  public List<Double> averageColumnSizes(Spool rel, RelMetadataQuery mq) {
    return mq.getAverageColumnSizes(rel.getInput());
  }

  public Double averageRowSize(Spool rel, RelMetadataQuery mq) {
    return mq.getAverageRowSize(rel.getInput());
  }

  @Override
  public Double averageRowSize(RelNode rel, RelMetadataQuery mq) {
    List<Double> averageColumnSizes = mq.getAverageColumnSizes(rel);
    if (averageColumnSizes == null) {
      // A null list from a cyclic subset lookup is replaced by type-based sizes, so the sum below
      // still covers each field.
      averageColumnSizes = defaultAverageRowSize(rel);
    }
    Double d = 0D;
    final List<RelDataTypeField> fields = rel.getRowType().getFieldList();
    // Each null entry, such as an input slot from averageJoinColumnSizes, falls back to the
    // field's type size.
    for (Pair<Double,RelDataTypeField> p : Pair.zip(averageColumnSizes, fields)) {
      if (p.left == null) {
        d += averageFieldValueSize(p.right);
      } else {
        d += p.left;
      }
    }
    // Floors the result at 0.5, so a row with no fields or zero-size fields never reports zero
    // size.
    return Math.max(d, 1D / 2);
  }

  @Override
  public Double averageTypeValueSize(RelDataType type) {
    return OdpsStatsUtils.averageTypeValueSize(type);
  }

  public List<Double> averageColumnSizes(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
    return mq.getAverageColumnSizes(rel.getInput());
  }

  public List<Double> averageColumnSizes(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    return mq.getAverageColumnSizes(rel.getInput());
  }

  public List<Double> averageColumnSizes(OdpsPhysicalTableSink rel, RelMetadataQuery mq) {
    assert (rel.getInputs().size() == 1);
    return mq.getAverageColumnSizes(rel.getInput(0));
  }

  public List<Double> averageColumnSizes(AbstractQueryableTableScan rel, RelMetadataQuery mq) {
    return mq.getAverageColumnSizes(rel.getRoot());
  }

  public List<Double> averageColumnSizes(AbstractAggregate rel, RelMetadataQuery mq) {
    // The NotNull variant lets the lineage lookups below index into the input sizes directly.
    List<Double> inputColumnSizes = mq.getAverageColumnSizesNotNull(rel.getInput());
    assert inputColumnSizes != null;
    ImmutableList.Builder<Double> list = ImmutableList.builder();
    List<OdpsAggregateCall> calls = rel.getAggCallList();
    List<RelDataTypeField> fieldList = rel.getRowType().getFieldList();
    for (int i = 0; i < fieldList.size(); i++) {
      // Output fields are resolved by lineage: a field traced to an input column copies that
      // column's size, and any other field must trace to an aggregate call.
      AbstractAggregate.Lineage linage = rel.lineageOf(i);
      if (linage.inputReference != null) {
        list.add(inputColumnSizes.get(linage.inputReference));
      } else {
        assert (linage.callIndex != null);
        final OdpsAggregateCall c = calls.get(linage.callIndex);
        final List<Integer> argList = c.getArgList();

        final RelDataType type = c.getType();
        // A single-argument call whose result type equals its input type reuses the
        // input column size; otherwise the result type's average size is used
        if (argList.size() == 1
            && (!type.isStruct() || type.getFieldCount() == 1)
            && type.equals(rel.getInput().getRowType().getFieldList()
                      .get(argList.get(0)).getType())) {
          list.add(inputColumnSizes.get(argList.get(0)));
        } else {
          list.add(averageTypeValueSize(fieldList.get(i).getType()));
        }
      }
    }
    return list.build();
  }

  public List<Double> averageColumnSizes(OdpsLogicalAggregate rel, RelMetadataQuery mq) {
    final List<Double> inputColumnSizes = mq.getAverageColumnSizesNotNull(rel.getInput());
    final ImmutableList.Builder<Double> list = ImmutableList.builder();
    // The list order must match the output row: group keys first, then the grouping-id column when
    // grouping sets exist, then one entry per aggregate call typed by its result.
    for (int key : rel.getGroupSet()) {
      list.add(inputColumnSizes.get(key));
    }
    if (rel.hasGroupingSets()) {
      list.add(averageTypeValueSize(GroupingSetsUtil.getGroupingIdType(rel.getCluster().getTypeFactory())));
    }
    for (AggregateCall aggregateCall : rel.getAggCallList()) {
      list.add(averageTypeValueSize(aggregateCall.type));
    }
    return list.build();
  }

  public List<Double> averageColumnSizes(OdpsPhysicalGroupedTopNFilter rel, RelMetadataQuery mq) {
    return mq.getAverageColumnSizes(rel.getInput());
  }

  public List<Double> averageJoinColumnSizes(OdpsMultiJoin rel, boolean semiJoin,
                                             RelMetadataQuery mq) {
    int fieldCount = rel.getRowType().getFieldCount();
    // Slots are laid out by input order, each input occupying the field range that starts at the
    // running offset left; an input returning null leaves its range null.
    Double[] sizes = new Double[fieldCount];
    int left = 0;
    int nNull = 0;
    for (RelNode input : rel.getInputs()) {
      // for a semi join, no input's column sizes are looked up
      final List<Double> columnSizes = semiJoin ? null : mq.getAverageColumnSizes(input);
      if (columnSizes == null) {
        ++nNull;
      } else {
        // Example: inputs of 2 and 3 fields where only the second returns [8, 16, 4] fill
        // sizes[2..4] and leave sizes[0..1] null.
        for (int i = 0; i < columnSizes.size(); i++) {
          sizes[left + i] = columnSizes.get(i);
        }
      }
      left += input.getRowType().getFieldCount();
    }
    if (nNull == rel.getInputs().size()) {
      // All inputs return null, so we fall back to the default.
      return defaultAverageRowSize(rel);
    }
    // ImmutableNullableList keeps the null slots, which averageRowSize later replaces with type
    // sizes.
    return ImmutableNullableList.copyOf(sizes);
  }

  public List<Double> averageColumnSizes(OdpsMultiJoin rel, RelMetadataQuery mq) {
    return averageJoinColumnSizes(rel, rel.hasSemiJoin(), mq);
  }

  public List<Double> averageColumnSizes(TableFunctionScan rel, RelMetadataQuery mq) {
    assert (rel.getInputs().size() == 1);
    List<Double> inputColumnSizes= mq.getAverageColumnSizes(rel.getInput(0));
    RexCall call = (RexCall)rel.getCall();

    List<Double> columnSizes = new ArrayList<>();
    assert (call.getOperator() instanceof OdpsSqlFunction.WrapApplySqlFunction);
    Iterable<RexNode> calls = ((OdpsSqlFunction.WrapApplySqlFunction)call.getOperator()).getFunctions();
    // totalField counts the columns produced by the wrapped functions; the leading remaining
    // columns of the row are treated as passed through from the input.
    int totalField = 0;
    for (RexNode rexNode : calls) {
      totalField += rexNode.getType().getFieldCount();
    }

    // Example: a 5-column row whose functions produce 2 columns has inputCnt 3, so columns 0 to 2
    // come from the input and 3 to 4 from the call's type.
    int inputCnt = rel.getRowType().getFieldCount() - totalField;
    for (int i = 0; i < inputCnt; i++) {
      RelColumnMapping tmpColumnMapping = null;
      // When several mappings target the same output column, the last one wins, because the loop
      // does not stop at the first match.
      for (RelColumnMapping columnMapping : rel.getColumnMappings()) {
        if (columnMapping.iOutputColumn == i){
          tmpColumnMapping = columnMapping;
        }
      }
      assert (tmpColumnMapping != null);
      columnSizes.add(inputColumnSizes.get(tmpColumnMapping.iInputColumn));
    }

    // The remaining columns are indexed into the call's own row type, so the call type is taken to
    // share the output row's column positions; the assertion below checks the total count.
    for (int i = inputCnt; i < call.getType().getFieldCount(); i++) {
      columnSizes.add(averageTypeValueSize(call.getType().getFieldList().get(i).getType()));
    }

    assert (columnSizes.size() == rel.getRowType().getFieldCount());
    return columnSizes;
  }

  @Override
  public List<Double> averageColumnSizes(TableScan rel, RelMetadataQuery mq) {
    List<RelDataTypeField> fields = rel.getRowType().getFieldList();
    ImmutableList.Builder<Double> list = ImmutableList.builder();
    final ColumnStatRef csRef = OdpsRelContext.getInstance(rel.getCluster()).getColumnStatRef();
    List<String> colNameLst = Lists.newArrayList();

    for (RelDataTypeField field : fields) {
      // Only variable-size columns are looked up in statistics; fixed-size columns are only ever
      // sized from their type.
      if (OdpsStatsUtils.isVariableSizeType(field.getType().getSqlTypeName())) {
        colNameLst.add(field.getName());
        OdpsRelOptTable tbl = (OdpsRelOptTable) rel.getTable();
        // Partition columns are excluded from the statistic references recorded in the shared
        // ColumnStatRef, though their names are still requested below.
        if (!tbl.getTable().getPartitionColumnNames().contains(field.getName())) {
          csRef.addColumnStatRef(tbl.getName(), field.getName(),
              ColumnStatRef.ColumnStatItem.AVG_COL_LEN);
        }
      }
    }

    List<OdpsColMetadata> colStats = ((OdpsRelOptTable) rel.getTable()).getColStats(colNameLst, false, null);

    if (colStats != null && colStats.size() > 0) {
      for (RelDataTypeField field : fields) {
        boolean foundStat = false;
        for (Ord<OdpsColMetadata> ord : Ord.zip(colStats)) {
          if (field.getName().equals(ord.e.getColumnName())) {
            // An average length of -1 marks a missing statistic, so the type size is used instead.
            if (ord.e.getAvgColLen() == -1) {
              list.add(averageTypeValueSize(field.getType()));
            } else {
              list.add(ord.e.getAvgColLen());
            }
            foundStat = true;
            break;
          }
        }
        // Fields with no matching statistic, including every fixed-size column, fall back to their
        // type size.
        if (!foundStat) {
          list.add(averageTypeValueSize(field.getType()));
        }
      }
    } else {
      // When no statistics come back at all, every column is sized from its type alone.
      for (RelDataTypeField field : fields) {
        list.add(averageTypeValueSize(field.getType()));
      }
    }

    return list.build();
  }

  public List<Double> averageColumnSizes(UserDefinedJoin rel, RelMetadataQuery mq) {
    // With pass-through allowed, the cast routes to the inherited Join estimate built from both
    // inputs; otherwise sizes come only from the output types.
    if (rel.allowsPpdPassthrough()) {
      return averageColumnSizes((Join) rel, mq);
    }
    return defaultAverageRowSize(rel);
  }

  /** Returns a list containing each of a RelNode's column sizes, each set to
   * the information provided by {@link #averageTypeValueSize(RelDataType)}. */
  public List<Double> defaultAverageRowSize(RelNode rel) {
    final List<RelDataTypeField> fields = rel.getRowType().getFieldList();
    ImmutableList.Builder<Double> list = ImmutableList.builder();
    for (RelDataTypeField field : fields) {
      list.add(averageTypeValueSize(field.getType()));
    }
    return list.build();
  }

  @Override
  public Double averageRexSize(RexNode node, List<Double> inputColumnSizes) {
    final SqlKind kind = node.getKind();
    switch (kind) {
      case INPUT_REF:
        // An input reference takes the size of the input column it points to.
        return inputColumnSizes.get(((RexInputRef) node).getIndex());
      case LITERAL:
        // A literal is sized from its actual value, not just its declared type.
        return typeValueSize(node.getType(), ((RexLiteral) node).getValue());
      default:
        if (node instanceof RexCall) {
          RexCall call = (RexCall) node;
          SqlOperator operator = call.getOperator();
          switch (operator.getName()) {
            // These functions are estimated by their first operand's size, so TRIM(col) with col
            // sized 10 is estimated at 10.
            case "TOUPPER":
            case "TOLOWER":
            case "TRIM":
            case "LTRIM":
            case "RTRIM":
            case "REVERSE":
            case "SUBSTR":
            case "REGEXP_EXTRACT":
            case "REGEXP_REPLACE":
              return averageRexSize(call.operands.get(0), inputColumnSizes);
            case "CONCAT":
              // Concatenation sums the operand estimates; e.g. CONCAT of a column sized 10 and a
              // literal adds the literal's value size to 10.
              return call.operands.stream()
                  .mapToDouble((o) -> averageRexSize(o, inputColumnSizes))
                  .sum();
            case "CHR":
              return 1D;
            case "WHEN":
              // case when node, operands.get(1) is the then part, operands.get(2) is the else part
              return averageRexSize(call.operands.get(1), inputColumnSizes);
          }
        }
        // Any other expression, including calls not named above, is sized from its result type.
        return averageTypeValueSize(node.getType());
    }
  }
}
