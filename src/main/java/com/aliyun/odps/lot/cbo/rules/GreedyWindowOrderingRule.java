/*
 * Replaces a logical Window with a chain of physical window nodes, each holding a run of groups
 * that can share a distribution and sort order. apply tags each group with its original index,
 * sorts groups from least to most partition keys, and calls innerApply once per candidate starting
 * trait set. innerApply greedily takes the group nearest the current traits by distance and emits
 * the groups gathered so far through createWindow whenever the distance is not zero. Every
 * candidate plan is registered with transformTo, and a final project restores the original column
 * order when groups were emitted out of order.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRexWinAggCall;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RequiredTraitFilter;
import com.aliyun.odps.lot.cbo.trait.TraitAlignmentUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class GreedyWindowOrderingRule extends OdpsRelOptRule  {

  public static final RelOptRule INSTANCE = new GreedyWindowOrderingRule();

  private GreedyWindowOrderingRule() {
    super(operand(Window.class, Convention.NONE, any()));
  }

  private void apply(Window window, RelOptRuleCall call) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) call.getMetadataQuery();

    RelNode input = window.getInput();
    RelOptCluster cluster = input.getCluster();

    // sort orderings by the required sort keys
    List<Pair<Integer, Window.Group>> groups = getOrderList(window.groups);
    RelTraitSet traits = null;

    OptimizerConfig config = OdpsRelContext.getInstance(window.getCluster()).getConfig();
    // Both orders put fewer partition keys first and, among equal key counts, more collation
    // fields first; the alternative moves groups without partition keys to the end, e.g. keys {},
    // {a}, {a, b} become {a}, {a, b}, {}.
    if (config.windowOrderEmptyFirst()) {
      // greedy use the window with the least shuffle key count
      groups.sort(LEAST_REQUIREMENT_GROUP_COMPARATOR);
    } else {
      groups.sort(LEAST_REQUIREMENT_GROUP_COMPARATOR_EMPTY_LAST);
    }

    // try each candidate starting trait set
    if (config.isShuffleRemoveEnabled()) {
      // A singleton input is tried as one starting point.
      if (OdpsRelOptUtils.singletonApplicable(input)) {
        traits = cluster.traitSet().replace(OdpsRelDistributions.SINGLETON);
        innerApply(call, traits, window, Lists.newArrayList(groups), cluster, input);
      }

      List<RelTraitSet> put = omq.pulledUpTraits(input);
      if (!put.isEmpty()) {
        RequiredTraitFilter filter =
                TraitAlignmentUtil.defaultTop1TraitFilter(config.getCorrelatedShuffleType());
        // The last group in sorted order is used to filter the pulled-up trait sets; if nothing
        // survives, traits keeps its earlier value.
        Pair<Integer, Window.Group> g = groups.get(groups.size() - 1);
        put = filter.filter(window, put, g.getValue().keys.asList());
        if (put != null && !put.isEmpty()) {
          traits = put.get(0);
        }
      }
      // Each innerApply call gets a fresh copy because it removes groups from the list it
      // receives.
      innerApply(call, traits, window, Lists.newArrayList(groups), cluster, input);

      // The last candidate starts from the minimal requirement of the first sorted group.
      traits = minimalRequirement(groups.get(0).getValue(), cluster);
      innerApply(call, traits, window, Lists.newArrayList(groups), cluster, input);
    } else {
      traits = minimalRequirement(groups.get(0).getValue(), cluster);
      innerApply(call, traits, window, Lists.newArrayList(groups), cluster, input);
    }
  }

  private void innerApply(RelOptRuleCall call, RelTraitSet traits, Window window,
                          List<Pair<Integer, Window.Group>> groups, RelOptCluster cluster, RelNode input) {
    List<Pair<Integer, Window.Group> > chosen = Lists.newArrayList();
    boolean isBottom = true;
    // Without starting traits, the first group becomes the first chosen group and its own
    // requirement becomes the current traits.
    if (traits == null) {
      Pair<Integer, Window.Group> g = groups.remove(0);
      chosen.add(g);
      traits = minimalRequirement(g.getValue(), cluster);
    }

    List<Integer> newGroupOrders = Lists.newArrayList();

    // choose the nearest window
    while (!groups.isEmpty()) {
      int nearestIndex = 0;
      int nearestDistance = Integer.MAX_VALUE;
      // Strict less-than keeps the earliest group among equal distances, so the sort order from
      // apply breaks ties.
      for (Ord<Pair<Integer, Window.Group>> o : Ord.zip(groups)) {
        int d = distance(o.e.getValue(), traits, cluster);
        if (d < nearestDistance) {
          nearestDistance = d;
          nearestIndex = o.i;
        }
      }

      Pair<Integer, Window.Group>  g = groups.remove(nearestIndex);

      // Distance 0 lets the group join the pending window node; otherwise the chosen groups are
      // first emitted as one window over the current traits and their original indices recorded.
      if (nearestDistance != 0) {
        if (!chosen.isEmpty()) {
          input = createWindow(input, traits, ValueList.of(chosen), isBottom);
          isBottom = false;
          for (Pair<Integer, Window.Group> gx : chosen) {
            int i = gx.getKey();
            assert i >= 0;
            newGroupOrders.add(i);
          }

          chosen.clear();
        }

        // Distance 1 keeps the current traits; only distance 2, where the group's keys do not
        // cover the current ones, switches to the group's own requirement.
        if (nearestDistance >= 2) {
          traits = minimalRequirement(g.getValue(), cluster);
        }
      }

      chosen.add(g);
    }

    if (!chosen.isEmpty()) {
      input = createWindow(input, traits, ValueList.of(chosen), isBottom);
      for (Pair<Integer, Window.Group> gx : chosen) {
        int i = gx.getKey();
        assert i >= 0;
        newGroupOrders.add(i);
      }
    }

    // Each window node appends its outputs after its input's fields, so output order follows
    // newGroupOrders; when that is not ascending a project maps fields back, e.g. with 3 input
    // fields and newGroupOrders [1, 0], field 3 reads position 4 and field 4 reads position 3.
    if (!Ordering.<Integer>natural().isOrdered(newGroupOrders)) {
      RelDataType dataType = input.getRowType();
      RelDataType windowType = window.getRowType();
      assert dataType.getFieldCount() == windowType.getFieldCount();
      int nInputRefs = dataType.getFieldCount() - window.groups.size();

      RelDataTypeField[] newField =
              new RelDataTypeField[dataType.getFieldCount()];

      for (int i = 0; i < dataType.getFieldCount(); i++) {
        int groupCount = i - nInputRefs;
        if (groupCount < 0) {
          newField[i] = dataType.getFieldList().get(i);
        } else {
          int ref = newGroupOrders.indexOf(groupCount);
          newField[i] = dataType.getFieldList().get(nInputRefs + ref);
        }
      }

      List<RexNode> exprList = new ArrayList<>();
      RexBuilder rexBuilder = window.getCluster().getRexBuilder();
      List<String> names = new ArrayList<>();

      for (int i = 0; i < dataType.getFieldCount(); i++) {
        exprList.add(rexBuilder.makeInputRef(newField[i].getType(), newField[i].getIndex()));
        names.add(windowType.getFieldList().get(i).getName());
      }

      input = OdpsPhysicalProject.create(
              convertRequired(input, OdpsRel.CONVENTION), exprList, names);
    }

    call.transformTo(input);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Window window = call.rel(0);
    apply(window, call);
  }

  /**
   * Returns the minimal requirement of the group whose collation compares greatest, giving one
   * window node a single collation for all its groups; an empty list yields null.
   */
  private static RelTraitSet traitRequirement(
          List<Window.Group> groups, RelOptCluster cluster) {
    RelTraitSet requirement = null;
    RelCollation collation = null;
    for (Window.Group group : groups) {
      RelTraitSet gt = minimalRequirement(group, cluster);
      if (requirement == null) {
        requirement = gt;
        collation = requirement.getTrait(RelCollationTraitDef.INSTANCE);
      } else {
        RelCollation gc = gt.getTrait(RelCollationTraitDef.INSTANCE);
        if (gc.compareTo(collation) > 0) {
          requirement = gt;
          collation = gc;
        }
      }
    }

    return requirement;
  }

  private static RelTraitSet minimalRequirement(Window.Group group, RelOptCluster cluster) {
    // Groups without partition keys get a singleton distribution, the others a hash on their keys.
    RelDistribution d =
            group.keys.isEmpty() ?
                    OdpsRelDistributions.SINGLETON :
                    OdpsRelDistributions.hash(group.keys.asList());
    RelCollation c = group.collation();

    ImmutableBitSet orderingKeys = TraitAlignmentUtil.getCollationKeys(c);
    ImmutableMap<Integer, RelFieldCollation> orderingMap = TraitAlignmentUtil.getCollationMap(c);

    // Collation is partition keys first, then the group's ordering fields not among them, then
    // distinct aggregate arguments not yet covered; e.g. partition by 0, order by 1 desc,
    // count(distinct 2) gives hash[0] with collation [0, 1 desc, 2].
    ImmutableBitSet prefix = ImmutableBitSet.of(d.getKeys());
    orderingKeys = orderingKeys.except(prefix);
    ImmutableBitSet postfix = ImmutableBitSet.of();

    for (Window.RexWinAggCall o : group.aggCalls) {
      OdpsRexWinAggCall call = (OdpsRexWinAggCall) o;
      if (call.hasDistinct() && call.isDistinct()) {
        for (RexNode aggRexNode : o.getOperands()) {
          if (aggRexNode instanceof RexInputRef) {
            postfix = postfix.set(((RexInputRef) aggRexNode).getIndex());
          } else {
            assert aggRexNode instanceof RexLiteral;
          }
        }
      }
    }

    postfix = postfix.except(prefix).except(orderingKeys);

    // With no partition keys and no distinct arguments, the group's collation is used unchanged.
    if (!prefix.isEmpty() || !postfix.isEmpty()) {
      List<OdpsRelFieldCollation> fields = Lists.newArrayList();
      for (Integer i : prefix) {
        // A partition key that also appears in the ordering keeps the ordering's direction.
        if (orderingMap.containsKey(i)) {
          fields.add(new OdpsRelFieldCollation(i, orderingMap.get(i).direction));
        } else {
          fields.add(new OdpsRelFieldCollation(i));
        }
      }
      for (RelFieldCollation f : c.getFieldCollations()) {
        assert f instanceof OdpsRelFieldCollation;
        if (orderingKeys.get(((OdpsRelFieldCollation) f).getFieldIndex())) {
          fields.add((OdpsRelFieldCollation) f);
        }
      }

      for (Integer i : postfix) {
        fields.add(new OdpsRelFieldCollation(i));
      }

      c = OdpsRelCollations.of(fields);
    }

    return cluster.traitSet().replace(d).replace(c);
  }

  /**
   * Scores 0 when distribution keys match and the current collation satisfies the group's, 1 when
   * the group's keys include the current ones but add more or the collation is unsatisfied, 2
   * otherwise; a singleton has no keys, so from it every group scores at most 1.
   */
  private static int distance(Window.Group group, RelTraitSet traits, RelOptCluster cluster) {
    RelDistribution d = traits.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation c = traits.getTrait(RelCollationTraitDef.INSTANCE);
    RelTraitSet t = minimalRequirement(group, cluster);
    RelDistribution gd = t.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation gc = t.getTrait(RelCollationTraitDef.INSTANCE);
    if (gd.getKeys().containsAll(d.getKeys())) {
      if (gd.getKeys().size() == d.getKeys().size()) {
        if (c.satisfies(gc)) {
          return 0;
        }

        return 1;
      }

      return 1;
    }

    return 2;
  }

  private static RelNode createWindow(
          RelNode input, RelTraitSet traits, List<Window.Group> groups, boolean converted) {
    RelDataTypeFactory factory = input.getCluster().getTypeFactory();
    RelDataTypeFactory.Builder builder = factory.builder();
    // Output row type is the input fields followed by each agg call's name and type, group by
    // group, in the given order.
    builder.addAll(input.getRowType().getFieldList());
    for (Window.Group g : groups) {
      for (Window.RexWinAggCall call : g.aggCalls) {
        assert call instanceof OdpsRexWinAggCall;
        builder.add(((OdpsRexWinAggCall) call).name, call.type);
      }
    }

    RelCollation collation =
            traitRequirement(groups, input.getCluster()).getTrait(RelCollationTraitDef.INSTANCE);

    traits = traits.replace(collation).replace(OdpsRel.CONVENTION);

    // The first window in a chain converts its input to the traits; later ones repartition the
    // previous window node instead.
    if (converted) {
      input = convertRequired(input, traits);
    } else {
      input = repartition(input, traits, true);
    }

    return OdpsPhysicalWindow.create(traits, input, builder.build(), groups);
  }

  private <E> List<Pair<Integer, E>> getOrderList(List<E> list) {
    // Pairs each element with its original position, which innerApply records to restore field
    // order.
    List<Pair<Integer, E>> result = Lists.newLinkedList();
    for (int i = 0; i < list.size(); i++) {
      result.add(Pair.of(i, list.get(i)));
    }

    return result;
  }

  private static Comparator<Pair<Integer, Window.Group>> LEAST_REQUIREMENT_GROUP_COMPARATOR =
          (o1, o2) -> {
    int shuffleKeyCount1 = o1.getValue().keys.cardinality();
    int shuffleKeyCount2 = o2.getValue().keys.cardinality();
    int d = shuffleKeyCount1 - shuffleKeyCount2;
    if (d == 0) {
      d = o2.getValue().collation().getFieldCollations().size() -
              o1.getValue().collation().getFieldCollations().size();
    }

    return d;
  };

  private static Comparator<Pair<Integer, Window.Group>> LEAST_REQUIREMENT_GROUP_COMPARATOR_EMPTY_LAST =
          (o1, o2) -> {
    int shuffleKeyCount1 = o1.getValue().keys.cardinality();
    int shuffleKeyCount2 = o2.getValue().keys.cardinality();
    int d = shuffleKeyCount1 - shuffleKeyCount2;
    // Groups without partition keys sort after every keyed group, whatever their collation.
    if (shuffleKeyCount1 == 0 && shuffleKeyCount2 != 0) {
      return 1;
    }

    if (shuffleKeyCount2 == 0 && shuffleKeyCount1 != 0) {
      return -1;
    }

    if (d == 0) {
      d = o2.getValue().collation().getFieldCollations().size() -
              o1.getValue().collation().getFieldCollations().size();
    }

    return d;
  };

  /**
   * Read-only list view yielding only the group of each (index, group) pair, so chosen pairs can
   * be passed where a group list is expected.
   */
  private static class ValueList<E> extends AbstractList<E> {
    private List<Pair<Integer, E>> inner;

    ValueList(List<Pair<Integer, E>> inner) {
      this.inner = inner;
    }

    static <E> ValueList<E> of(List<Pair<Integer, E>> inner) {
      return new ValueList<E>(inner);
    }

    @Override
    public E get(int index) {
      return inner.get(index).getValue();
    }

    @Override
    public int size() {
      return inner.size();
    }
  }
}
