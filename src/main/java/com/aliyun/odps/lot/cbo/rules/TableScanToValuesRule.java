/*
 * Rewrites an aggregate that uses only builtin MIN or MAX, sitting over a chain of filters and
 * projects on a partitioned, non-external table scan, so that the scan becomes an inline values
 * relation. In that relation each partition that holds data becomes one row of literals. matches
 * checks the config flag, the aggregate calls, the chain's shape, the table's kind, the projected
 * columns and their types. onMatch then calls reconstruct, which copies the chain and builds the
 * values rows from partition specs. Any IllegalConversionException raised on the way is logged,
 * and the plan stays unchanged.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalValues;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.meta.exception.MetaException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableScanToValuesRule extends RelOptRule {
  private static final Log LOG = LogFactory.getLog(TableScanToValuesRule.class);
  /**
   * Shared singleton; the constructor is private, so this is the only instance.
   */
  public static TableScanToValuesRule INSTANCE = new TableScanToValuesRule();

  private TableScanToValuesRule() {
    // The operand only pins down a logical aggregate with any inputs; matches checks the deeper
    // shape by hand.
    super(
        operand(OdpsLogicalAggregate.class, Convention.NONE, any())
    );
  }

  /**
   * These are the only column types reconstruct can turn into literals, and matches rejects scans
   * with any other type.
   */
  private static Set<SqlTypeName> ALLOWED_PARTITIONED_TYPES = ImmutableSet.<SqlTypeName>builder()
      .add(SqlTypeName.VARCHAR)
      .add(SqlTypeName.CHAR)
      .add(SqlTypeName.BIGINT)
      .add(SqlTypeName.INTEGER)
      .build();

  @Override
  public boolean matches(RelOptRuleCall call) {
    OdpsLogicalAggregate agg = call.rel(0);
    if (!OdpsRelContext.getInstance(agg.getCluster()).getConfig().isConvertTableScanToValues()) {
      return false;
    }

    // Every call must be a builtin OdpsSqlAggFunction named MAX or MIN. Those results depend only
    // on which values occur, not on how many rows carry them, so one row per partition gives the
    // same answer. With no calls at all, anyMatch is false and the rule can still apply.
    if (agg.getAggCallList().stream().anyMatch(aggCall ->
        !(aggCall.getAggregation() instanceof OdpsSqlAggFunction) ||
            !((OdpsSqlAggFunction) aggCall.getAggregation()).isBuiltin() ||
            (!aggCall.getAggregation().getName().equals("MAX") && !aggCall.getAggregation().getName().equals("MIN")))) {
      return false;
    }

    RelNode rel = agg.getInput(0);
    // Walks down through hep vertices, filters and projects; any other operator on the way stops
    // the rule.
    while (!(rel instanceof TableScan)) {
      if (rel instanceof HepRelVertex) {
        rel = ((HepRelVertex) rel).getCurrentRel();
      } else if (rel instanceof Filter || rel instanceof Project) {
        rel = rel.getInput(0);
      } else {
        return false;
      }
    }

    RelOptTable table = rel.getTable();
    if (!(table instanceof OdpsRelOptTable)) {
      return false;
    }

    OdpsRelOptTable odpsTable = (OdpsRelOptTable) table;
    if (!odpsTable.getTable().isPartitioned()) {
      return false;
    }

    if (odpsTable.getTable().isExternal()) {
      return false;
    }

    // only scans that read nothing but partition columns are converted
    if (odpsTable.getProjects() != null && !odpsTable.getProjects().isEmpty()
        && odpsTable.getProjects().size() == odpsTable.getPartitionProjects().size()) {
      // Every field the scan outputs must have a type that reconstruct's switch can handle.
      for (RelDataTypeField relDataTypeField : rel.getRowType().getFieldList()) {
        if (!ALLOWED_PARTITIONED_TYPES.contains(relDataTypeField.getType().getSqlTypeName())) {
          return false;
        }
      }

      List<Partition> partitions = odpsTable.getTable().getPartitions();
      // Needs at least one partition; a null or empty list gives false.
      return partitions != null && !partitions.isEmpty();
    }
    return false;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    try {
      // Starts at the aggregate so the whole chain is rebuilt above the new values node.
      call.transformTo(reconstruct(call.rel(0)));
    } catch (IllegalConversionException ex) {
      // The failure is only logged; with no transformTo call, the planner keeps the original tree.
      LOG.warn("Failed to convert TableScan to Values, reason: " + ex.getMessage());
    }
  }

  /**
   * Recursively copies each Filter, Project and Aggregate with the same attributes over a rebuilt
   * input and unwraps hep vertices. The leaf must be a TableScan, which matches has already
   * ensured.
   */
  private RelNode reconstruct(RelNode rel) {
    if (rel instanceof Filter) {
      Filter filter = (Filter) rel;
      return filter.copy(rel.getTraitSet(), reconstruct(filter.getInput()), filter.getCondition());
    } else if (rel instanceof Project) {
      Project prj = (Project) rel;
      return prj.copy(prj.getTraitSet(), reconstruct(prj.getInput()), prj.getProjects(), prj.getRowType());
    } else if (rel instanceof Aggregate) {
      Aggregate agg = (Aggregate) rel;
      return agg.copy(agg.getTraitSet(), reconstruct(agg.getInput()), OdpsLogicalAggregate.hasGroupingSets(agg), agg.getGroupSet(), agg.getGroupSets(),
          agg.getAggCallList());
    } else if (rel instanceof HepRelVertex) {
      return reconstruct(((HepRelVertex) rel).getCurrentRel());
    }

    TableScan tableScan = (TableScan) rel;
    OdpsRelOptTable table = (OdpsRelOptTable) tableScan.getTable();
    // Uses the partition list held by the scanned table object and falls back to the underlying
    // table's full list when that is null.
    List<Partition> partitions = table.getPartitions();
    if (partitions == null) {
      partitions = table.getTable().getPartitions();
    }
    try {
      // Fetches those specs again. A DataVersionException goes to the context's manager, which
      // either merges it or throws; after a merge the earlier list is used.
      partitions = table.getTable()
          .getPartitions(partitions.stream().map(Partition::getPartitionSpec).collect(Collectors.toList()), true);
    } catch (DataVersionException e) {
      LOG.warn("DataVersionException " + e.getJsonResult(), e);
      OdpsRelContext.getInstance(rel.getCluster()).getDataVersionExceptionManager()
          .mergeOrThrow(e);
    } catch (MetaException e) {
      // in offline mode keep the partitions already known
      if (!MetaManagerWrapper.getInstance().isOfflineMode()) {
        throw new IllegalConversionException("Encounter exception when accessing meta data: " + e.getMessage());
      }
    }

    // keys are the names of the projected columns in projection order, paired by position with the
    // scan's field types. For fields (id, name, p1, p2) and projects [2, 3], keys are [p1, p2].
    List<String> keys = table.getProjects().stream()
        .map(projectIndex -> table.getTable().getFieldNames().get(projectIndex))
        .collect(Collectors.toList());
    List<RelDataType> fieldType = rel.getRowType().getFieldList().stream().map(RelDataTypeField::getType)
        .collect(Collectors.toList());
    List<Pair<String, RelDataType>> zip = Pair.zip(keys, fieldType);
    OdpsRexBuilder rexBuilder = (OdpsRexBuilder) rel.getCluster().getRexBuilder();
    ImmutableList.Builder<ImmutableList<RexLiteral>> builder = ImmutableList.builder();
    for (Partition partition : partitions) {
      // One partition flagged is_exstore aborts the whole conversion.
      if (partition.getParameters() != null && Objects
          .equals("true", partition.getParameters().get("is_exstore"))) {
        throw new IllegalConversionException("cannot handle extore partition");
      }

      // A partition with no data yields no rows in a real scan, so it adds no row here.
      if (!partition.getMetaData().hasData()) {
        continue;
      }

      PartitionSpec spec = partition.getPartitionSpec();
      ImmutableList.Builder<RexLiteral> tuple = ImmutableList.builder();
      zip.forEach(field -> {
        String value = spec.get(field.getKey());
        switch (field.getValue().getSqlTypeName()) {
        case VARCHAR:
        case CHAR:
          tuple.add((RexLiteral) rexBuilder.makeLiteral(value, field.getValue(), false));
          break;
        case BIGINT:
        case INTEGER:
          try {
            // Numeric values are parsed as BigDecimal, so "42" becomes the literal 42. A
            // non-numeric value throws, and that aborts the conversion.
            tuple.add((RexLiteral) rexBuilder.makeLiteral(new BigDecimal(value), field.getValue(), false));
          } catch (NumberFormatException ex) {
            throw new IllegalConversionException("failed to convert partition value to integer: " + value);
          }
          break;
        default:
          throw new IllegalConversionException("do not accept partition type: " + field.getValue());
        }
      });
      builder.add(tuple.build());
    }

    // If every partition is skipped, the values relation has zero rows but keeps the scan's row
    // type.
    return OdpsLogicalValues.create(rel.getCluster(), rel.getRowType(), builder.build());
  }

  /**
   * Unchecked, so it can be thrown from inside the forEach lambda; only onMatch catches it.
   */
  private class IllegalConversionException extends RuntimeException {
    IllegalConversionException(String msg) {
      super(msg);
    }
  }
}
