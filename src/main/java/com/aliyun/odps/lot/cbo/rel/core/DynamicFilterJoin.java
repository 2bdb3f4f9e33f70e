/*
 * Logical join node that carries a dynamic-filter context made of an id, a producer index and an
 * array of consumer indexes. It is built as a hint join with an empty hint set. create gives it
 * the left input's cluster and traits with the convention set to NONE. Every copy reuses the same
 * context object, so a rewritten join keeps its filter identity. Plan output appends the id,
 * producer and consumers after the join terms.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Set;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.CorrelationId;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexNode;

public class DynamicFilterJoin extends HintJoin {

  /**
   * Not final and package-visible; the same object is handed to every copy of this join.
   */
  DynamicFilterContext context;

  public DynamicFilterJoin(RelOptCluster cluster,
                           RelTraitSet traitSet,
                           RelNode left,
                           RelNode right,
                           RexNode condition,
                           JoinRelType joinType,
                           DynamicFilterContext context) {
    super(cluster, traitSet, left, right, condition, ImmutableSet.<String>of(), joinType);
    this.context = context;
  }

  public DynamicFilterContext getContext() {
    return context;
  }

  public static DynamicFilterJoin create(RelNode left,
                                         RelNode right,
                                         RexNode condition,
                                         JoinRelType joinType,
                                         DynamicFilterContext context) {
    final RelOptCluster cluster = left.getCluster();
    // Keeps the left input's other traits but marks the node as logical by setting the NONE
    // convention.
    final RelTraitSet traitSet = left.getTraitSet().replace(Convention.NONE);

    return new DynamicFilterJoin(
        cluster, traitSet, left, right, condition, joinType, context
    );
  }

  /**
   * semiJoinDone is ignored, and the context is passed on as the same object, not cloned.
   */
  @Override
  public Join copy(RelTraitSet traitSet,
                   RexNode conditionExpr,
                   RelNode left,
                   RelNode right,
                   JoinRelType joinType,
                   boolean semiJoinDone) {
    return new DynamicFilterJoin(
        left.getCluster(),
        traitSet,
        left,
        right,
        conditionExpr,
        joinType,
        context
    );
  }


  @Override
  public RelWriter explainTerms(RelWriter pw) {
    pw = super.explainTerms(pw);
    pw = pw.item("dfId", context.getDfId())
        .item("producer", context.getProducer())
        .item("consumers", Arrays.toString(context.getConsumers()));
    return pw;
  }




  /**
   * Identifies one dynamic filter by id together with its producer and consumers, and serves as
   * the context the join carries.
   */
  public static class DynamicFilterContext implements RelNode.Context{
    private Integer producer;
    private Integer[] consumers;
    private long dfId;


    public DynamicFilterContext(long dfId, Integer producer, Integer[] consumers) {
      this.dfId = dfId;
      this.producer = producer;
      this.consumers = consumers;
    }

    /**
     * Builds a new context with the same id and producer and the same consumers array reference.
     */
    @Override
    public RelNode.Context clone() {
      return new DynamicFilterContext(dfId, producer, consumers);
    }

    public Integer getProducer() {
      return producer;
    }

    public Integer[] getConsumers() {
      return consumers;
    }

    public long getDfId() {
      return dfId;
    }

    /**
     * Correlation ids are not supported for this context; any call throws.
     */
    @Override
    public Set<CorrelationId> correlationIds() {
      throw new UnsupportedOperationException();
    }

    /**
     * For id 3, producer 1 and consumers [2, 4] this renders "df:3 pro:1 con:[2, 4]".
     */
    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("df:")
         .append(dfId)
         .append(" ")
         .append("pro:")
         .append(producer)
         .append(" ")
         .append("con:")
         .append(Arrays.toString(consumers));
      return sb.toString();
    }
  }
}
