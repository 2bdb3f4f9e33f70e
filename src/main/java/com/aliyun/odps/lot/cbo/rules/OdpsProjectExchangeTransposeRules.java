/*
 * Two planner rules push a Project below the node under it: one for any Exchange and one for a
 * Sort, with both nodes in Convention.NONE. getPushProjector first widens the project with the
 * columns that the lower node's distribution keys and collation fields use but that no project
 * expression passes through as a plain reference. The PushProjector built from it decides which
 * columns and expressions move below. matches fires only when that projector still has something
 * to push. onMatch places a narrowed project under a copy of the lower node, remaps the copy's
 * traits to the new column positions, and recomputes the original expressions in a project on top.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.SortExchange;
import org.apache.calcite.rel.rules.PushProjector;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Rules that push a {@link Project} past an {@link Exchange} or a {@link Sort}.
 */
public class OdpsProjectExchangeTransposeRules {

  /**
   * Matches a Project whose only input is any Exchange; the Project predicate accepts every
   * project.
   */
  public static final RelOptRule EXCHANGE = new OdpsProjectExchangeTransposeRule(
      Exchange.class, "ProjectExchangeTransposeRule");

  /**
   * Same rule shape for a Project directly over a Sort; onMatch picks the copy method from the
   * runtime class of the matched node.
   */
  public static final RelOptRule SORT = new OdpsProjectExchangeTransposeRule(
      Sort.class, "ProjectSortTransposeRule");

  /**
   * Pushes a {@link Project} past an {@link Exchange} or a {@link Sort}, keeping the columns
   * used by the distribution and collation of the input.
   */
  static class OdpsProjectExchangeTransposeRule extends OdpsRelOptRule {

    private OdpsProjectExchangeTransposeRule(Class<? extends RelNode> clz, String desc) {
      super(
          operand(
              Project.class,
              Convention.NONE,
              rel -> true,
              operand(clz, Convention.NONE, any())),
          desc
      );
    }

    /**
     * Example: if over is distributed on {2} and sorted on field 0 and the project is [$0, $1 +
     * $3], then ib starts as {0, 2}. $0 is a direct reference, so 0 is cleared and {2} remains.
     * The project is widened to [$0, $1 + $3, $2], and $2 takes over's field name. A trait column
     * used only inside a larger expression is still appended, because the bottom project may keep
     * just that expression's result.
     */
    private PushProjector getPushProjector(
        Project project, RelNode over, RelBuilder builder) {
      ImmutableBitSet.Builder ib = ImmutableBitSet.builder();
      over.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getKeys().forEach(ib::set);
      over.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations().forEach(
          collation -> ib.set(collation.getFieldIndex())
      );
      // Counts, for each input column, how many project expressions read it. A column read twice
      // inside one expression counts once, because InputFinder.bits returns a set.
      Map<Integer, Integer> referenceCount = Maps.newHashMap();
      for (RexNode expr : project.getProjects()) {
        if (expr instanceof RexInputRef) {
          ib.clear(((RexInputRef) expr).getIndex());
        }
        for (Integer bit : RelOptUtil.InputFinder.bits(expr)) {
          referenceCount.compute(bit, (key, old) -> old == null ? 1 : old + 1);
        }
      }
      // trait columns that are not projected directly are appended to the project
      ImmutableBitSet extendedFields = ib.build();
      if (!extendedFields.isEmpty()) {
        RexBuilder rexBuilder = builder.getRexBuilder();
        List<RexNode> projects = Lists.newArrayList();
        List<String> names = Lists.newArrayList();
        projects.addAll(project.getProjects());
        names.addAll(project.getRowType().getFieldNames());
        for (Integer field : extendedFields) {
          projects.add(rexBuilder.makeInputRef(over, field));
          names.add(over.getRowType().getFieldNames().get(field));
        }
        project = (Project) OdpsRelOptUtils.createProject(over, projects, names, false);
      }
      // The PushProjector is built on the widened project, if any. No filter is passed, so only
      // the projection is split.
      return new PushProjector(
          project,
          null,
          over,
          node -> {
            // A nondeterministic expression is never evaluated below the exchange, so it is not
            // moved past it.
            if (!RexUtil.isDeterministic(node)) {
              return false;
            }
            // A subexpression is computed below only when one of its columns is read by no other
            // project expression and is not an appended trait column. Then the result can replace
            // that column in the narrower row.
            for (Integer bit : RelOptUtil.InputFinder.bits(node)) {
              if (referenceCount.get(bit) == 1 && !extendedFields.get(bit)) {
                return true;
              }
            }
            return false;
          },
          builder);
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
      Project project = (Project) call.rel(0);
      RelNode exchange = call.rel(1);
      // onMatch rebuilds the same projector and asserts the same answer, so both methods must stay
      // in step.
      return !getPushProjector(project, exchange, call.builder()).locateAllRefs();
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      Project project = (Project) call.rel(0);
      RelNode exchange = call.rel(1);
      RelNode input = exchange.getInput(0);
      RelBuilder builder = call.builder();
      PushProjector pushProject = getPushProjector(project, exchange, call.builder());
      // locateAllRefs fills the reference sets that getAdjustments, createProjectRefsAndExprs and
      // convertRefsAndExprs read, so it must run first.
      boolean done = pushProject.locateAllRefs();
      assert !done : "No more push needed";
      int[] adjustments = pushProject.getAdjustments();
      RelNode bottomProject = pushProject.createProjectRefsAndExprs(input, true, false);
      // Input field i moves to i + adjustments[i]. For example, an adjustment of -2 at field 3
      // moves it to position 1 under the new bottom project.
      Mappings.TargetMapping mapping = Mappings
          .target(i -> i + adjustments[i], adjustments.length, adjustments.length);
      // Distribution keys and collation fields are renumbered with that mapping. The widened
      // project keeps every trait column present below, so each key has a target.
      RelTraitSet newTraits = RelTraitSetUtil.apply(exchange.getTraitSet(), mapping);
      RelCollation newCollation = newTraits.getTrait(RelCollationTraitDef.INSTANCE);
      RelDistribution newDist = newTraits.getTrait(RelDistributionTraitDef.INSTANCE);
      boolean equiv = true;
      RelNode newOver;
      // Sort is tested first. SortExchange comes before Exchange because it is a subclass of
      // Exchange, and the generic Exchange copy would drop its collation.
      if (exchange instanceof Sort) {
        Sort sort = (Sort) exchange;
        newOver = sort.copy(newTraits, bottomProject, newCollation);
        // A sort with fetch or offset can return fewer rows than its input, so it is not
        // equivalent to the bottom project.
        if (sort.fetch != null || sort.offset != null) {
          equiv = false;
        }
      } else if (exchange instanceof SortExchange) {
        newOver = ((SortExchange) exchange).copy(newTraits, bottomProject, newDist, newCollation);
      } else if (exchange instanceof Exchange) {
        newOver = ((Exchange) exchange).copy(newTraits, bottomProject, newDist);
      } else {
        throw new UnsupportedOperationException();
      }
      if (equiv) {
        // Sorting or redistributing leaves the set of rows unchanged, so the new node is
        // registered in the same equivalence set as the bottom project under it.
        newOver = call.getPlanner().ensureRegistered(newOver, newOver.getInput(0));
      }
      // Only the original named projects are rebuilt on top. The appended trait columns are not in
      // the output, and the original field names are kept.
      List<Pair<RexNode, String>> projects = Lists.newArrayList();
      for (Pair<RexNode, String> pr : project.getNamedProjects()) {
        projects.add(Pair.of(
            pushProject.convertRefsAndExprs(
                pr.left, newOver.getRowType().getFieldList(), adjustments),
            pr.right));
      }
      RelNode topProject =
          builder.push(newOver).projectNamed(Pair.left(projects), Pair.right(projects), false)
              .build();
      call.transformTo(topProject);
    }
  }
}
