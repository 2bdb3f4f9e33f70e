/*
 * Logical node with a single input that carries a Group, which describes a rank limit for each
 * partition. create gives the node the NONE convention. copy requires exactly one input and keeps
 * the same Group. explainTerms adds the group's partition, order, limit and function after the
 * input. Group defines equality and hashing, so groups with the same settings compare equal.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Drops, below a ranking window, the rows that a later "rank &lt;= limit" filter would drop
 * anyway: per partition (keys) and order (orderKeys) it keeps the rows whose rank by the ranking
 * function (operator) is at most limit. Its rows have the input's row type.
 */
public class OdpsLogicalWindowLimitFilter extends SingleRel {

  /**
   * Partition keys, order keys, limit and ranking function of the filter.
   */
  public static class Group {
    /**
     * Bit positions of the partition columns in the input row.
     */
    public final ImmutableBitSet keys;
    public final ImmutableList<RelFieldCollation> orderKeys;
    /**
     * This must not be null, because equals calls limit.equals.
     */
    public final Long limit;
    public final SqlOperator operator;

    public Group(ImmutableBitSet keys, List<RelFieldCollation> orderKeys, Long limit,
                 SqlOperator operator) {
      this.keys = keys;
      // The list is copied into an immutable list, so later changes to the caller's list do not
      // reach the group.
      this.orderKeys = ImmutableList.copyOf(orderKeys);
      this.limit = limit;
      this.operator = operator;
    }

    public RelWriter explainTerms(RelWriter pw) {
      return pw.item("partition", keys)
          .item("order", orderKeys)
          .item("limit", limit)
          .item("function", operator.getName());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Group)) {
        return false;
      }
      Group that = (Group) o;
      // All four fields must match. The operator is compared with equals, while hashCode hashes
      // only its name.
      return keys.equals(that.keys) && orderKeys.equals(that.orderKeys)
          && limit.equals(that.limit) && operator.equals(that.operator);
    }

    @Override
    public int hashCode() {
      return Objects.hash(keys, orderKeys, limit, operator.getName());
    }

    @Override
    public String toString() {
      return "partition " + keys + " order by " + orderKeys + " " + operator.getName() + " <= "
          + limit;
    }
  }

  /**
   * The group object is shared with every copy made by copy.
   */
  private final Group group;

  protected OdpsLogicalWindowLimitFilter(RelOptCluster cluster, RelTraitSet traits, RelNode input,
                                         Group group) {
    super(cluster, traits, input);
    this.group = group;
  }

  public static OdpsLogicalWindowLimitFilter create(RelNode input, Group group) {
    final RelOptCluster cluster = input.getCluster();
    return new OdpsLogicalWindowLimitFilter(cluster, cluster.traitSetOf(Convention.NONE), input,
        group);
  }

  public Group getGroup() {
    return group;
  }

  @Override
  public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
    // sole throws unless inputs holds exactly one element.
    return new OdpsLogicalWindowLimitFilter(getCluster(), traitSet, sole(inputs), group);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    // The group's terms come after the input, so two filters over the same input get different
    // digests when their groups differ.
    return group.explainTerms(super.explainTerms(pw));
  }
}
