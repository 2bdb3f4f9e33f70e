/*
 * Abstract node that writes selected input columns to a table, either overwriting or not, with an
 * optional partition, statistics entries and z-order columns. Each projection must be a plain
 * input reference. The row type takes both the type and the name from the referenced input column.
 * The list-based copy forwards every stored setting with the sole input to the subclass copy, so
 * subclasses only build the new node. Plan output shows the table name, plus the partition when it
 * has a static spec and the stats when there are any.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;

/**
 * Relational expression that writes query results to a table,
 * optionally into a partition.
 */
public abstract class TableSink extends SingleRel {

  protected final RelOptTable table;
  protected final RelOptPartition partition;
  /**
   * May be null or empty; in both cases stats are left out of plan output.
   */
  protected final ImmutableList<StatisticEntry> stats;
  protected final boolean isOverwrite;
  /**
   * Input references that choose which input columns are written and in what order; deriveRowType
   * reads them.
   */
  protected final List<RexNode> projects;
  protected final List<RexNode> zorderCols;

  /**
   * A statistics entry attached to the sink.
   */
  public static class StatisticEntry {

    private String id;

    private String name;

    /**
     * Expressions and predicate may be null; toString leaves out a null or empty expression list
     * and a null predicate.
     */
    private ImmutableList<RexNode> expressions;
    private RexNode predicate;
    public StatisticEntry(
        String id,
        String name,
        ImmutableList<RexNode> expressions,
        RexNode predicate) {
      this.id = id;
      this.name = name;
      this.expressions = expressions;
      this.predicate = predicate;
    }

    public static StatisticEntry of(
        String id,
        String name,
        ImmutableList<RexNode> expressions,
        RexNode predicate) {
      return new StatisticEntry(id, name, expressions, predicate);
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public ImmutableList<RexNode> getExpressions() {
      return expressions;
    }

    public RexNode getPredicate() {
      return predicate;
    }

    /**
     * E.g. id "s1" and name "cnt" with no expressions and no predicate give "(id:s1, name:cnt";
     * with a predicate, ", predicate:" and its text are appended.
     */
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("(id:").append(id).append(", name:").append(name);
      if (expressions != null && !expressions.isEmpty()) {
        sb.append(", expressions:").append(expressions);
      }
      if (predicate != null) {
        sb.append(", predicate:").append(predicate);
      }
      return sb.toString();
    }
  }


  /**
   * Each projection must be a plain input reference, which is asserted; projects [$2, $0] over
   * input (a INT, b STRING, c DOUBLE) give the row type (c DOUBLE, a INT).
   */
  protected RelDataType deriveRowType() {
    final RelDataTypeFactory factory = getCluster().getTypeFactory();
    final List<RelDataType> dataTypes = Lists.newArrayList();
    final List<String> fields = Lists.newArrayList();
    final List<RelDataTypeField> inputDataFields = input.getRowType().getFieldList();
    for (RexNode r : getProjects()) {
      assert r instanceof RexInputRef;
      final RelDataTypeField f = inputDataFields.get(((RexInputRef) r).getIndex());
      dataTypes.add(f.getType());
      fields.add(f.getName());
    }
    return factory.createStructType(dataTypes, fields);
  }

  protected TableSink(
      RelOptCluster cluster,
      RelTraitSet traits,
      RelNode input,
      RelOptTable table,
      RelOptPartition partition,
      ImmutableList<StatisticEntry> stats,
      boolean isOverwrite,
      List<RexNode> projects,
      List<RexNode> zorderCols) {
    super(cluster, traits, input);
    this.table = table;
    this.partition = partition;
    this.stats = stats;
    this.isOverwrite = isOverwrite;
    this.projects = projects;
    this.zorderCols = zorderCols;
  }

  public RelWriter explainTerms(RelWriter pw) {
    RelWriter writer = super.explainTerms(pw);
    writer.item("table", table.getQualifiedName());
    // partition may be null; it is printed only when its static partition spec is non-empty.
    if (partition != null && !partition.getStaticPartitionSpec().isEmpty()) {
      writer.item("partition", partition.getQaulifiedName());
    }
    if (stats != null && !stats.isEmpty()) {
      writer.item("stats", stats);
    }
    return writer;
  }



  public RelOptTable getTable() {
    return table;
  }

  public RelOptPartition getPartition() {
    return partition;
  }

  public List<RexNode> getProjects() {
    return projects;
  }

  public ImmutableList<StatisticEntry> getStats() {
    return stats;
  }


  public boolean isOverwrite() {
    return isOverwrite;
  }


  public List<RexNode> getZorderCols() {
    return zorderCols;
  }

  /**
   * A copy keeps the same table, partition, stats, overwrite mode, projections and z-order
   * columns; only the traits and the input change.
   */
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    return copy(traitSet, sole(inputs), table, partition, stats, isOverwrite, projects, zorderCols);
  }

  protected abstract RelNode copy(RelTraitSet traitSet,
                                  RelNode input,
                                  RelOptTable table,
                                  RelOptPartition partition,
                                  ImmutableList<StatisticEntry> stats,
                                  boolean isOverwrite,
                                  List<RexNode> projects,
                                  List<RexNode> zorderCols);

}
