/*
 * Reorders the columns that cross a shuffle. The rule matches a streamline read directly over a
 * streamline write with more than MIN_APPLICABLE_COLUMN_COUNT columns. matches computes a
 * reordered column layout from the field types and lets ShufflingCostUtil decide, against the
 * configured threshold, whether the new layout is worth it. onMatch skips write inputs estimated
 * below a million rows. Otherwise it inserts a bottom projection into the new order, rebuilds the
 * write/read pair with distribution and collation remapped to the new positions, and adds a top
 * projection restoring the original column order, so the replacement keeps the old row type.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rules.util.ShufflingCostUtil;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.type.TypeUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsReorderShuffleColumnsRule extends OdpsRelOptRule {
  public static final OdpsReorderShuffleColumnsRule INSTANCE = new OdpsReorderShuffleColumnsRule();
  /**
   * The operand requires strictly more columns than this, so at least 6.
   */
  public static final int MIN_APPLICABLE_COLUMN_COUNT = 5;
  static final double MIN_APPLICABLE_ROW_COUNT = 1_000_000;

  public OdpsReorderShuffleColumnsRule() {
    super(operandJ(OdpsPhysicalStreamlineRead.class,
        OdpsRel.CONVENTION,
        sr -> sr.getRowType().getFieldCount() > MIN_APPLICABLE_COLUMN_COUNT,
        operandJ(OdpsPhysicalStreamlineWrite.class,
            OdpsRel.CONVENTION,
            sw -> true,
            any())));
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    OdpsPhysicalStreamlineRead sr = call.rel(0);
    double threshold = OdpsRelContext.getInstance(sr.getCluster())
        .getConfig().getShuffleReorderThreshold();
    List<RelDataType> types = sr.getRowType().getFieldList().stream()
        .map(f -> f.getType())
        .collect(Collectors.toList());

    // The key is the forward mapping and the value the backward mapping; the cost check only needs
    // the reordered type list built from the backward one.
    Pair<Mappings.TargetMapping, Mappings.TargetMapping> mappings = TypeUtil.reorderDataTypes(types);
    Mappings.TargetMapping backwardMapping = mappings.getValue();
    List<RelDataType> sortedTypes = IntStream.range(0, types.size())
        .mapToObj(i -> types.get(backwardMapping.getTarget(i)))
        .collect(Collectors.toList());
    return ShufflingCostUtil.shuffleReorderingDeserved(types, sortedTypes, threshold);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalStreamlineRead sr = call.rel(0);
    OdpsPhysicalStreamlineWrite sw = call.rel(1);

    // Row count is checked here rather than in matches, so small inputs are dropped only after the
    // cheaper type-based test passes.
    if (call.getMetadataQuery().getRowCount(sw) < MIN_APPLICABLE_ROW_COUNT) {
      return;
    }

    List<RelDataType> types = sw.getRowType().getFieldList().stream()
        .map(f -> f.getType())
        .collect(Collectors.toList());
    Pair<Mappings.TargetMapping, Mappings.TargetMapping> mappings = TypeUtil.reorderDataTypes(types);
    Mappings.TargetMapping forwardMapping = mappings.getKey();
    Mappings.TargetMapping backwardMapping = mappings.getValue();

    // bottom project
    RexBuilder rexBuilder = sr.getCluster().getRexBuilder();
    // Output column i of the bottom projection is input column backward.getTarget(i). If backward
    // maps 0 to 2, 1 to 0 and 2 to 1, types [a, b, c] leave the projection as [c, a, b].
    List<RexNode> bottomProjects = IntStream.range(0, types.size())
        .mapToObj(i -> rexBuilder.makeInputRef(sw.getInput(), backwardMapping.getTarget(i)))
        .collect(Collectors.toList());
    List<String> bottomNames = IntStream.range(0, types.size())
        .mapToObj(i -> sw.getInput().getRowType().getFieldNames().get(backwardMapping.getTarget(i)))
        .collect(Collectors.toList());
    Project bottomProject = OdpsPhysicalProject.create(sw.getInput(), bottomProjects, bottomNames);

    // The distribution and collation keys refer to the old column positions, so they are remapped
    // through the forward mapping to stay on the same data after reordering.
    RelTraitSet newTraits = RelTraitSetUtil.applyStrict(sw.getTraitSet(), forwardMapping);
    RelDistribution newDist = newTraits.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation newCol = newTraits.getTrait(RelCollationTraitDef.INSTANCE);
    OdpsPhysicalStreamlineWrite newSw = OdpsPhysicalStreamlineWrite.create(bottomProject, newDist, newCol, sw.getLimit(), sw.getShuffleMode());
    OdpsPhysicalStreamlineRead newSr = (OdpsPhysicalStreamlineRead) OdpsPhysicalStreamlineRead.create(newSw, newDist, newCol, sr.getLimit(), sr.getShuffleMode());

    // top project
    List<RexNode> topProjects = IntStream.range(0, types.size())
        .mapToObj(i -> rexBuilder.makeInputRef(newSr, forwardMapping.getTarget(i)))
        .collect(Collectors.toList());
    List<String> topNames = IntStream.range(0, types.size())
        .mapToObj(i -> newSr.getRowType().getFieldNames().get(forwardMapping.getTarget(i)))
        .collect(Collectors.toList());
    Project topProject = OdpsPhysicalProject.create(newSr, topProjects, topNames);

    // old nodes can be pruned
    call.getPlanner().setImportance(sr, 0);
    call.getPlanner().setImportance(sw, 0);

    call.transformTo(topProject);
  }
}
