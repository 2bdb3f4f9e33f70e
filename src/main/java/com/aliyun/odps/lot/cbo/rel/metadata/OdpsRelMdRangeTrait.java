/*
 * Works out range-distribution and collation traits for operators, so the optimizer can see
 * ordered or clustered table layouts through the plan. Reflection dispatches `derive` by operator
 * type. Table scans are the only source of range traits. Filters, spools and subsets pass the
 * request through to their inputs. Projects remap column indexes in both directions, and anything
 * else gets the cluster's default trait set.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Util;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Derive range trait for operators
 * TableScan 会自动填充range trait，RelSubSet中会推导range trait
 */
public class OdpsRelMdRangeTrait implements
    MetadataHandler<OdpsMetadata.RangeTrait> {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          new OdpsRelMdRangeTrait(),
          Types.lookupMethod(OdpsMetadata.RangeTrait.class, "derive", RelTraitSet.class));

  @Override
  public MetadataDef<OdpsMetadata.RangeTrait> getDef() {
    return OdpsMetadata.RangeTrait.DEF;
  }

  /**
   * This is the fallback for unhandled operators, which report no range trait.
   */
  public RelTraitSet derive(RelNode rel, RelMetadataQuery mq, RelTraitSet requiredTraitSet) {
    return rel.getCluster().traitSet();
  }

  public RelTraitSet derive(Spool rel, RelMetadataQuery mq, RelTraitSet requiredTraitSet) {
    return ((OdpsRelMetadataQuery) mq).deriveRangeTrait(rel.getInput(), requiredTraitSet);
  }

  public RelTraitSet derive(RelSubset rel, RelMetadataQuery mq, RelTraitSet requiredTraitSet) {
    assert mq instanceof OdpsRelMetadataQuery;
    // The best plan found so far is preferred, and the subset's original node is used until one
    // exists.
    final RelNode node = Util.first(rel.getBest(), rel.getOriginal());
    if (node instanceof TableScan || node instanceof Filter || node instanceof Project) {
      return ((OdpsRelMetadataQuery) mq).deriveRangeTrait(node, requiredTraitSet);
    } else {
      return node.getCluster().traitSet();
    }
  }

  public RelTraitSet derive(TableScan scan, RelMetadataQuery mq, RelTraitSet requiredTraitSet) {
    RelTraitSet baseTrait = scan.getCluster().traitSet();
    final OdpsRelContext context = OdpsRelContext.getInstance(scan.getCluster());
    final OptimizerConfig config = context.getConfig();
    // When the cluster-table shuffle optimization is off, scans report no range trait.
    if (!config.enableClusterTableShuffleOptimization()) {
      return baseTrait;
    }
    OdpsRelOptTable odpsTable = (OdpsRelOptTable) scan.getTable();
    RelDistribution distribution = odpsTable.getOriginalDistribution();
    if (distribution.getType() != RelDistribution.Type.RANGE_DISTRIBUTED) {
      return baseTrait;
    } else {
      // The table must have at least one original collation. The range trait is only reported when
      // the range's own ordering matches that first collation.
      RelCollation collation = odpsTable.getOriginalCollationList().get(0);
      RelCollation rangeCollation = ((RelRangeDistribution) distribution).getCollation();
      if (!rangeCollation.equals(collation)) {
        return baseTrait;
      } else {
        RelTraitSet result = baseTrait.replace(distribution).replace(collation);
        // When the caller asks for different traits, the table is asked for a copy aligned to the
        // required distribution and collation. If no such copy exists, no range trait is reported.
        if (requiredTraitSet != null && !requiredTraitSet.equals(result)) {
          RelDistribution requiredDist = requiredTraitSet.getTrait(RelDistributionTraitDef.INSTANCE);
          RelCollation requiredCollcation = requiredTraitSet.getTrait(RelCollationTraitDef.INSTANCE);
          OdpsRelOptTable newTable = odpsTable.copyAligned(requiredDist, requiredCollcation);
          if (newTable == null) {
            return baseTrait;
          }
          RelTraitSet alignedResult = result.replace(newTable.getDistribution())
              .replace(newTable.getCollationList().get(0));
          return alignedResult;
        }
        return result;
      }
    }
  }

  public RelTraitSet derive(Filter rel, RelMetadataQuery mq, RelTraitSet requiredTraitSet) {
    assert mq instanceof OdpsRelMetadataQuery;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // A filter keeps its input's row layout, so it passes the request and result through
    // unchanged.
    return omq.deriveRangeTrait(rel.getInput(), requiredTraitSet);
  }

  public RelTraitSet derive(Project project, RelMetadataQuery mq, RelTraitSet requiredTraitSet) {
    assert mq instanceof OdpsRelMetadataQuery;
    RelNode input = project.getInput();
    // `inputRefs` maps input column to output column, and `projRefMap` maps the reverse, for plain
    // column references only. For projects [$2, $0+1, $0], `projRefMap` is {0:2, 2:0} and
    // `inputRefs` is {2:0, 0:2}. When an input column appears twice, the later position wins in
    // `inputRefs`.
    Map<Integer, Integer> inputRefs = new HashMap<>();
    Map<Integer, Integer> projRefMap = new HashMap<>();
    int i = 0;
    for (RexNode rexNode : project.getProjects()) {
      if (rexNode instanceof RexInputRef) {
        int refIndex = ((RexInputRef) rexNode).getIndex();
        inputRefs.put(refIndex, i);
        projRefMap.put(i, refIndex);
      }
      i++;
    }

    RelTraitSet inputTraitSet = requiredTraitSet;
    if (requiredTraitSet != null) {
      Mappings.TargetMapping mapping1 = Mappings.target(
          projRefMap::get,
          project.getRowType().getFieldCount(),
          input.getRowType().getFieldCount());
      // The required traits are first translated into the input's column numbering before the
      // input is asked to derive.
      inputTraitSet = RelTraitSetUtil.apply(requiredTraitSet, mapping1);
    }

    RelTraitSet traitSet = ((OdpsRelMetadataQuery)mq).deriveRangeTrait(input, inputTraitSet);

    Mappings.TargetMapping mapping =
        Mappings.target(
            inputRefs::get,
            input.getRowType().getFieldCount(),
            project.getRowType().getFieldCount());

    // The derived input traits are mapped back to output columns. The partial apply keeps only
    // what survives the projection, since computed columns have no entry.
    RelTraitSet appliedTraitSet = RelTraitSetUtil.partialApply(traitSet, mapping);
    return appliedTraitSet;
  }
}
