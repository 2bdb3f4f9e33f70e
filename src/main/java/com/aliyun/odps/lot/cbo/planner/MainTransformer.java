/*
 * Prepares the Volcano planner for the main cost-based pass and then runs it. When the root does
 * not yet carry the ODPS convention, it may register materialized views and their rewrite rules.
 * It then decides whether adaptive spooling stays on and asks the planner for the root in the ODPS
 * convention. Each view's table side is rebuilt as a fresh logical scan of the view's table. A
 * root already in that convention is returned unchanged, without any planning.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptMaterialization;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rules.materialize.OdpsMaterializedViewRules;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptMaterialization;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 目前用来做物化视图改写，往volcano planner中增加物化视图以及规则。
 */
public class MainTransformer extends AbstractTransformer {

  private static final Log LOG = LogFactory.getLog(MainTransformer.class);

  public MainTransformer(RelOptPlanner planner) {
    super(planner);
  }

  public RelNode transform(RelNode orig) {
    // These are the root's traits with only the convention swapped, so equality means the root is
    // already converted.
    RelTraitSet desiredTraits = orig.getTraitSet().replace(OdpsRel.CONVENTION);

    if (!orig.getTraitSet().equals(desiredTraits)) {
      OdpsRelContext ctx = OdpsRelContext.getInstance(orig.getCluster());

      if (ctx.getConfig().enableMvRewriting()) {
        List<RelOptMaterialization> materializations =
            getMaterialization(ctx, orig.getCluster());
        LOG.info("Initial " + materializations.size() + " materialized views.");
        if (!materializations.isEmpty()) {
          materializations.forEach(mv ->
                                       planner.addMaterialization(mv)
          );
          // The rewrite rules are added only when at least one view exists, so plans without views
          // never try them.
          registerMaterializationRules();
        }
      }
      // The configuration can only turn adaptive spooling off; it never turns on a flag that the
      // context has already cleared.
      if (!ctx.getConfig().enableSpoolAdaptive()) {
        ctx.adaptiveSpool(false);
      }

      RelNode rel;
      if (ctx.adaptiveSpool()) {
        // In adaptive mode the root must be a VirtualRoot with exactly two inputs. The first
        // becomes the planner root, and the second is registered as equivalent to it, so both
        // compete in one set.
        assert (orig instanceof VirtualRoot && orig.getInputs().size() == 2);
        rel = planner.changeTraits(orig.getInputs().get(0), desiredTraits);
        RelNode second = planner.changeTraits(orig.getInputs().get(1), desiredTraits);
        planner.setRoot(rel);
        rel = planner.ensureRegistered(second, rel);
      } else {
        rel = planner.changeTraits(orig, desiredTraits);
      }
      return super.transform(rel);
    }
    return orig;
  }

  private List<RelOptMaterialization> filterMaterialization(
      List<RelOptMaterialization> materializations) {
    return materializations;
  }

  private List<RelOptMaterialization> getMaterialization(
      OdpsRelContext ctx, final RelOptCluster cluster) {
    // Guava's transform returns a lazy view, so the conversion below runs each time an element is
    // read rather than once up front.
    return Lists.transform(ctx.getQueryContext().getMaterializations(),
                    new Function<RelOptMaterialization, RelOptMaterialization>() {
      public RelOptMaterialization apply(RelOptMaterialization materialization) {
            RelNode viewScan = materialization.tableRel;
            if (!(viewScan instanceof OdpsLogicalTableScan)) {
              // This follows the first input down to a leaf; for example, a Project over a scan
              // yields the scan. A leaf that is not an OdpsLogicalTableScan is rejected.
              while (!viewScan.getInputs().isEmpty()) {
                viewScan = viewScan.getInput(0);
              }
              if (!(viewScan instanceof OdpsLogicalTableScan)) {
                throw new RuntimeException(
                    "The table node of RelOptMaterialization should " +
                    "be a table scan: " + viewScan.toString());
              }
            }
            RelNode newViewScan = OdpsLogicalTableScan.create(cluster, viewScan.getTable());
            // The rebuilt materialization keeps the view's query and qualified name and replaces
            // only the table side.
            return new OdpsRelOptMaterialization(
                newViewScan, materialization.queryRel, null,
                materialization.qualifiedTableName);
          }
        });
  }

  private void registerMaterializationRules() {
    planner.addRule(OdpsMaterializedViewRules.INSTANCE_PROJECT_FILTER);
    planner.addRule(OdpsMaterializedViewRules.INSTANCE_FILTER);
    planner.addRule(OdpsMaterializedViewRules.INSTANCE_AGGREGATE);
    planner.addRule(OdpsMaterializedViewRules.INSTANCE_PROJECT_AGGREGATE);
    planner.addRule(OdpsMaterializedViewRules.INSTANCE_JOIN);
    planner.addRule(OdpsMaterializedViewRules.INSTANCE_PROJECT_JOIN);
  }
}
