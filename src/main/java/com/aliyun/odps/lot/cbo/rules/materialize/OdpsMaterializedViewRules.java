package com.aliyun.odps.lot.cbo.rules.materialize;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.rel.rules.materialize.MaterializedViewOnlyAggregateRule;
import org.apache.calcite.rel.rules.materialize.MaterializedViewOnlyFilterRule;
import org.apache.calcite.rel.rules.materialize.MaterializedViewOnlyJoinRule;
import org.apache.calcite.rel.rules.materialize.MaterializedViewProjectAggregateRule;
import org.apache.calcite.rel.rules.materialize.MaterializedViewProjectFilterRule;
import org.apache.calcite.rel.rules.materialize.MaterializedViewProjectJoinRule;

/**
 * Query rewriting with materialized views: a filter, join or aggregate (optionally under a
 * projection) whose rows a registered view holds is read from the view instead. Rewritings that
 * would need a union with the base tables are not generated.
 */
public final class OdpsMaterializedViewRules {

  private OdpsMaterializedViewRules() {
  }

  /**
   * Arguments are the logical builder, false for no union rewriting and therefore no pull-up
   * program (null), then the fast bail-out flag.
   */
  public static final RelOptRule INSTANCE_PROJECT_FILTER =
      new MaterializedViewProjectFilterRule(OdpsRelFactories.LOGICAL_BUILDER, false, null, true);

  public static final RelOptRule INSTANCE_FILTER =
      new MaterializedViewOnlyFilterRule(OdpsRelFactories.LOGICAL_BUILDER, false, null, true);

  public static final RelOptRule INSTANCE_PROJECT_JOIN =
      new MaterializedViewProjectJoinRule(OdpsRelFactories.LOGICAL_BUILDER, false, null, true);

  public static final RelOptRule INSTANCE_JOIN =
      new MaterializedViewOnlyJoinRule(OdpsRelFactories.LOGICAL_BUILDER, false, null, true);

  /**
   * The aggregate rules take no fast bail-out flag; union rewriting is off here too.
   */
  public static final RelOptRule INSTANCE_PROJECT_AGGREGATE =
      new MaterializedViewProjectAggregateRule(OdpsRelFactories.LOGICAL_BUILDER, false, null);

  public static final RelOptRule INSTANCE_AGGREGATE =
      new MaterializedViewOnlyAggregateRule(OdpsRelFactories.LOGICAL_BUILDER, false, null);
}
