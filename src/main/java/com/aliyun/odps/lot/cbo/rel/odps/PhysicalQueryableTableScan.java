/*
 * Converts a logical queryable table scan into a physical scan node that carries a fully optimized
 * subplan as its root. The nested rule reads rule blacklists from the optimizer config and
 * optionally inserts spools. It then runs the standard hep programs. When late materialization is
 * on, it threads an extra scan column through filters and projects with the nested rewriter.
 * Finally it runs the physical build rules and wraps the result. Identity and signature checks on
 * the resulting node are delegated to the wrapped root chain, so two such scans match only when
 * their subplans do.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.CboOptimizer;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.planner.HepTransformer;
import com.aliyun.odps.lot.cbo.planner.InputReplacerVisitor;
import com.aliyun.odps.lot.cbo.planner.PlannerFactory;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.rules.OptimizePhase;
import com.aliyun.odps.lot.cbo.rules.RuleCollection;
import com.aliyun.odps.lot.cbo.spool.SpoolInserter;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.hep.HepMatchOrder;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.plan.hep.HepProgramBuilder;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;

public class PhysicalQueryableTableScan extends AbstractQueryableTableScan
    implements OdpsRel, OdpsPhysicalIdentifier {

    /**
     * Shared rule instance; it fires on logical queryable scans in the NONE convention and
     * replaces each with this physical node.
     */
    public static final RelOptRule JDY_PHYSICAL_TABLESCAN_RULE = new JdyPhysicalTableScanRule();

    protected PhysicalQueryableTableScan(RelOptCluster cluster, RelTraitSet traitSet, RelOptTable table, RelNode root) {
        super(cluster, traitSet, table);
        this.root = root;
    }

    /**
     * The inputs argument is ignored: the node has no relational inputs of its own, so the copy
     * reuses the same table and wrapped root and changes only the traits.
     */
    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        return new PhysicalQueryableTableScan(getCluster(), traitSet, table, root);
    }

    /**
     * Builds the node in the OdpsRel convention, so it can satisfy planner requests for that
     * convention.
     */
    public static PhysicalQueryableTableScan create(RelOptCluster cluster, RelOptTable table, RelNode root) {
        return new PhysicalQueryableTableScan(cluster, cluster.traitSetOf(OdpsRel.CONVENTION), table, root);
    }

    private static class JdyPhysicalTableScanRule extends OdpsRelOptRule {
        public JdyPhysicalTableScanRule() {
            // Matches any logical queryable scan still in Convention.NONE, with no constraint on
            // its children.
            super(operand(LogicalQueryableTableScan.class, Convention.NONE, r -> true, any()),
                    "JdyPhysicalTableScanRule");
        }

        @Override
        public void onMatch(final RelOptRuleCall call) {
            LogicalQueryableTableScan scan = call.rel(0);
            OdpsRelContext ctx = OdpsRelContext.getInstance(scan.getCluster());
            PlannerFactory factory = new PlannerFactory(ctx);

            // The plan to optimize is the subtree stored inside the logical scan, not the scan
            // itself.
            RelNode origPlan = scan.getRoot();
            //default blacklist && whitelist
            final Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
            OptimizerConfig env = ctx.getConfig();
            String bl = env.get("odps.optimizer.cbo.rule.filter.black", "");
            final Set<String> blackList = Sets.newHashSet(splitter.split(bl));
            // These two entries are always excluded from the rule collections below, in addition
            // to anything listed in config.
            blackList.add("lm");
            blackList.add("lspd");
            String wl = env.get("odps.optimizer.cbo.rule.filter.white", "");
            final ImmutableSet<String> whiteList = ImmutableSet.<String>builder().addAll(splitter.split(wl))
                    .build();

            // Spool insertion happens before any hep pass, so the standard programs already see
            // the spooled plan.
            if (OdpsRelContext.getInstance(origPlan.getCluster()).getConfig().enableSpool()) {
                SpoolInserter si = new SpoolInserter();
                origPlan = si.go(origPlan);
            }

            //1. normalPlan
            List<HepProgram> programs = CboOptimizer.getHepPrograms(ctx);
            // First pass: the standard hep programs for this context produce the preprocessed plan
            // that every later step starts from.
            HepTransformer hepTransformer = new HepTransformer(programs, factory);
            RelNode preProcessPlan = hepTransformer.transform(origPlan);

            //2. lsPhysicalPlan
            programs = Lists.newArrayList();
            // With late materialization on, the extra column is attached first and two programs
            // are queued: the LSLM rules bottom-up, then the CP-phase rules minus the blacklist in
            // arbitrary order. Each program is capped at 1200 rule matches.
            if (env.enableLateMaterialize()) {
                preProcessPlan = attachRid(preProcessPlan);
                programs.add(new HepProgramBuilder()
                        .addMatchLimit(1200)
                        .addMatchOrder(HepMatchOrder.BOTTOM_UP)
                        .addRuleCollection(RuleCollection.RuleConfig.LSLM.getRuleSet())
                        .build());
                programs.add(new HepProgramBuilder()
                        .addMatchLimit(1200)
                        .addMatchOrder(HepMatchOrder.ARBITRARY)
                        .addRuleCollection(
                                RuleCollection.builder(OptimizePhase.CP)
                                        .withoutAll(blackList)
                                        .build())
                        .build());
            }
            // Always queued last: the "pbuild" rules minus the blacklist, applied bottom-up.
            programs.add(new HepProgramBuilder()
                    .addMatchLimit(1200)
                    .addMatchOrder(HepMatchOrder.BOTTOM_UP)
                    .addRuleCollection(RuleCollection.builder().with("pbuild")
                            .withoutAll(blackList)
                            .build())
                    .build());
            hepTransformer = new HepTransformer(programs, factory);
            RelNode physicalPlan = hepTransformer.transform(preProcessPlan);
            // The physical scan reuses the logical scan's cluster and table and wraps the
            // transformed subplan as its root.
            PhysicalQueryableTableScan lsPhysicalTableScan =
                    PhysicalQueryableTableScan.create(scan.getCluster(), scan.getTable(), physicalPlan);
            call.transformTo(lsPhysicalTableScan);
        }

        /**
         * Uses a fresh rewriter so its late-materialization flag starts false. If the rewritten
         * plan gained fields, a project keeps every field except the last, restoring the original
         * width: a 3-field root rewritten to 4 fields gets a project of refs 0, 1 and 2 with their
         * names. Otherwise the rewritten root is returned as is.
         */
        private RelNode attachRid(RelNode root) {
            int fieldCount = root.getRowType().getFieldCount();
            RelNode newRoot = new RidRewriter().go(root);
            if (newRoot.getRowType().getFieldCount() > fieldCount) {
                RexBuilder builder = root.getCluster().getRexBuilder();
                List<RexNode> projects = Lists.newArrayList();
                List<String> fieldNames = Lists.newArrayList();
                for (int i = 0; i < newRoot.getRowType().getFieldCount() - 1; i++) {
                    projects.add(builder.makeInputRef(newRoot, i));
                    fieldNames.add(newRoot.getRowType().getFieldList().get(i).getName());
                }
                return OdpsLogicalProject.create(newRoot, projects, fieldNames);
            } else {
                return newRoot;
            }
        }
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        // Only another physical queryable scan can match; the two roots are then compared node to
        // node, and their inputs through the shared utility.
        if (!(rel instanceof PhysicalQueryableTableScan)) {
            return false;
        }

        RelNode rootA = getRoot();
        RelNode rootB = ((PhysicalQueryableTableScan) rel).getRoot();
        // Assumes the wrapped root implements OdpsPhysicalIdentifier; a root that does not throws
        // ClassCastException.
        if (!((OdpsPhysicalIdentifier) rootA).isIdentical(rootB)) {
            return false;
        }
        return OdpsRelOptUtils.isIdenticalInputs(rootA, rootB);
    }

    /**
     * Folds signatures along the first-input chain from the root down to the first TableScan,
     * Java-hash style. For Project over Filter over Scan with signatures p, f and s the result is
     * (31*p + f)*31 + s. Every node on the chain must implement OdpsPhysicalIdentifier, and only
     * input 0 of each node is followed.
     */
    @Override
    public int getSignature(boolean denoise) {
        int hashCode = 0;
        RelNode relNode = root;
        while (!(relNode instanceof TableScan)) {
            hashCode = 31 * hashCode + ((OdpsPhysicalIdentifier) relNode).getSignature(denoise);
            relNode = relNode.getInput(0);
        }
        hashCode = 31 * hashCode + ((OdpsPhysicalIdentifier) relNode).getSignature(denoise);
        return hashCode;
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // No trait transition is offered for this node.
        return TraitTransitionInfo.NONE;
    }

    /**
     * Visits the plan children-first and swaps each rewritten node into its parent. Only table
     * scans, filters, projects and adhoc sinks are accepted; any other node type throws.
     */
    private static class RidRewriter extends InputReplacerVisitor {
        /**
         * Set once any filter is visited and never reset, so every scan and project visited after
         * the first filter sees it true.
         */
        private boolean doLateMaterialize = false;

        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {
            // Set before recursing, so the scan beneath a filter already sees the flag.
            if (node instanceof OdpsLogicalFilter) {
                doLateMaterialize = true;
            }
            node.childrenAccept(this);

            RelNode newNode = null;
            if (node instanceof OdpsLogicalTableScan) {
                newNode = rewriteTableScan((OdpsLogicalTableScan) node);
            } else if (node instanceof OdpsLogicalFilter) {
                newNode = rewriteFilter((OdpsLogicalFilter)node);
            } else if (node instanceof OdpsLogicalProject) {
                // A project directly under an adhoc sink is kept unchanged, so the sink's output
                // keeps its original fields.
                if (parent instanceof LogicalAdhocSink) {
                    newNode = node;
                } else {
                    newNode = rewriteProject((OdpsLogicalProject)node);
                }
            } else if (node instanceof LogicalAdhocSink) {
                newNode = node;
            } else {
                throw new RuntimeException("unsupported relNode " + node.getClass().getName() + " for JDY");
            }
            replaceInput(parent, ordinal, node, newNode);
        }

        /**
         * Appends table column index 0 to the scan's projection list, making it the scan's last
         * field: projects [3, 5] become [3, 5, 0]. Skipped when no filter was seen or JDY is
         * disabled.
         */
        private RelNode rewriteTableScan(OdpsLogicalTableScan scan) {
            //如果不需要RID，newScan = scan
            if (!doLateMaterialize) {
                return scan;
            }

            //如果需要RID，newScan = scan + RID
            OdpsRelOptTable relOptTable = (OdpsRelOptTable) scan.getTable();
            if (!OdpsRelContext.getInstance(scan.getCluster()).getConfig().enableJdy()) {
                return scan;
            }

            List<Integer> projects = relOptTable.getProjects();
            List<Integer> newProjects = Lists.newArrayList(projects);
            newProjects.add(0);
            RelOptTable newOptTable = relOptTable.transform(newProjects, scan.getCluster().getRexBuilder());
            RelNode newScan = OdpsLogicalTableScan.create(scan.getCluster(), newOptTable);
            return newScan;
        }

        private RelNode rewriteFilter(OdpsLogicalFilter filter) {
            //如需需要RID, 则newFilter = oldFilter + RID;否则newFilter = oldFilter
            if (filter.getRowType().getFieldCount() + 1 == filter.getInput().getRowType().getFieldCount()) {
                OdpsLogicalFilter newFilter = OdpsLogicalFilter.create(filter.getInput(), filter.getCondition(), filter.getSelectivity());
                return newFilter;
            } else {
                return filter;
            }
        }

        private RelNode rewriteProject(OdpsLogicalProject project) {
            //如需需要RID, 则newProject = oldProject + RID;否则newProject = oldProject
            if (doLateMaterialize && OdpsRelContext.getInstance(project.getCluster()).getConfig().enableJdy()) {
                // Treats the input's last field as the extra column and appends a reference to it
                // under the input's field name: a 2-expression project over a 4-field input gains
                // a ref to field 3.
                int ridIndex = project.getInput().getRowType().getFieldCount() - 1;
                List<RexNode> newProjects = Lists.newArrayList(project.getProjects());
                newProjects.add(project.getCluster().getRexBuilder().makeInputRef(project.getInput(), ridIndex));
                List<String> newNames = Lists.newArrayList(project.getRowType().getFieldNames());
                newNames.add(project.getInput().getRowType().getFieldNames().get(ridIndex));
                OdpsLogicalProject newProject = OdpsLogicalProject.create(project.getInput(), newProjects, newNames);
                return newProject;
            } else {
                return project;
            }
        }

        @Override
        public String getActionName() {
            // Reports the simple class name as the action name.
            return getClass().getSimpleName();
        }
    }
}
