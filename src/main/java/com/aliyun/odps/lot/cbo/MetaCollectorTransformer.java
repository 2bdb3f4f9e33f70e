/*
 * Adds metadata collection branches for sinks that write to hash- or range-clustered tables.
 * transform walks each root with MetaCollectorVisitor; the roots are the inputs of a VirtualRoot,
 * or else the single root. For each qualifying OdpsPhysicalTableSink, the visitor builds a chain
 * over the sink's input: an optional uniqueness validator, a meta collector, a singleton
 * streamline write and read, then a meta sink. These meta sinks become extra roots under a new
 * OdpsPhysicalVirtualNode; if none were built, the original root is returned. The visitor throws
 * on some dynamic-partition and INSERT INTO cases and does not descend below table or adhoc sinks.
 */
package com.aliyun.odps.lot.cbo;

import com.aliyun.odps.compiler.meta.PrimaryKeyConstraint;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.HBaseBridgeClient;
import com.aliyun.odps.lot.cbo.planner.Transformer;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaCollector;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUniquenessValidator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistribution.Type;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public class MetaCollectorTransformer implements Transformer {

  /**
   * Uses a fresh transformer and visitor, so no collected sinks carry over between calls.
   */
  public static RelNode go(RelNode roots) {
    MetaCollectorTransformer transformer = new MetaCollectorTransformer();
    return transformer.transform(roots);
  }

  @Override
  public RelNode transform(RelNode root) {
    MetaCollectorTransformer.MetaCollectorVisitor visitor =
        new MetaCollectorTransformer.MetaCollectorVisitor();
    List<RelNode> roots = Lists.newArrayList();

    // A VirtualRoot is flattened so that its children and the new meta sinks become siblings under
    // one virtual node instead of nesting.
    if (root instanceof VirtualRoot) {
      roots.addAll(root.getInputs());
    } else {
      roots.add(root);
    }

    for (RelNode node : roots) {
      visitor.go(node);
    }

    if (visitor.getMetaCollectorRoots().isEmpty()) {
      return root;
    }

    // The original roots stay first, so the meta sinks follow them in the new node's input order.
    roots.addAll(visitor.getMetaCollectorRoots());
    return OdpsPhysicalVirtualNode.create(roots);
  }

  private static class MetaCollectorVisitor extends RelVisitor {

    /**
     * Holds one meta sink per qualifying table sink, in visit order.
     */
    private List<RelNode> metaCollectorRoots = new ArrayList<>();

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsPhysicalTableSink) {
        OdpsPhysicalTableSink tableSink = (OdpsPhysicalTableSink) node;
        RelTraitSet traitSet = tableSink.getTraitSet();
        RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
        RelCollation collation = traitSet.getTrait(RelCollationTraitDef.INSTANCE);
        // Only hash or range distribution in the sink's trait set leads to meta collection; any
        // other type returns at once.
        boolean isHash = distribution.getType() == Type.HASH_DISTRIBUTED;
        boolean isRange = distribution.getType() == Type.RANGE_DISTRIBUTED;

        if (!(isHash || isRange)) {
          return;
        }

        OdpsRelOptTable table = (OdpsRelOptTable) tableSink.getTable();
        OdpsTable odpsTable = table.getTable();

        if (HBaseBridgeClient.isHBase(odpsTable)) {
          return;
        }

        // This branch handles INSERT INTO a partitioned table under range distribution. With a
        // non-empty dynamic spec, the sink is skipped if the table requires no distribution and
        // fails otherwise. For a static partition, an existing partition's own distribution
        // decides, and a new partition uses the table's distribution; ANY skips collection.
        if (!tableSink.isOverwrite() && !isHash && table.getTable().isPartitioned()) {
          // insert into range cluster partition
          if (tableSink.getPartition().getDynamicPartitionSpec() != null && !tableSink.getPartition()
              .getDynamicPartitionSpec().isEmpty()) {
            if (odpsTable.getRequiredDistribution().getType() == Type.ANY) {
              return;
            } else {
              throw new RuntimeException("Insert into cluster table not support dynamic shuffle");
            }
          }
          OdpsRelOptPartition partition = (OdpsRelOptPartition) tableSink.getPartition();
          if (partition.getPartition().exists()) {
            RelDistribution partDist = partition.getPartition().getDistribution();
            if (partDist.getType() == Type.ANY) {
              return;
            }
          } else {
            if (odpsTable.getDistribution().getType() == Type.ANY) {
              return;
            }
          }
        } else {
          // All other cases follow the table's required distribution: ANY skips collection, and
          // dynamic partitions are allowed only when it is hash.
          Type requiredType = odpsTable.getRequiredDistribution().getType();
          if (requiredType == Type.ANY) {
            return;
          }
          if (tableSink.getPartition() != null && tableSink.getPartition().getDynamicPartitionSpec() != null
              && !tableSink.getPartition().getDynamicPartitionSpec().isEmpty()) {
            if (requiredType != Type.HASH_DISTRIBUTED) {
              throw new RuntimeException("Insert overwrite table not support dynamic shuffle for Range Clustering Table");
            }
          }
        }

        RelNode input = ((OdpsPhysicalTableSink) node).getInput();

        // add unique constraint validator
        PrimaryKeyConstraint pk = odpsTable.getTableInternal().getPrimaryKeyConstraint();
        // With an enabled primary key, the validator sits between the sink's input and the
        // collector and reuses the sink's trait set.
        if (pk != null && pk.enable()) {
          input = new OdpsPhysicalUniquenessValidator(node.getCluster(), traitSet, input);
        }

        // The collector and meta sink get the cluster's default traits with only the convention
        // replaced, not the sink's distribution.
        RelTraitSet traits = node.getCluster().traitSet().replace(OdpsRel.CONVENTION);
        RelNode metaCollector;

        if (distribution.getType() == Type.RANGE_DISTRIBUTED) {
          // Any range-distributed INSERT INTO that got this far, partitioned or not, is rejected
          // here.
          if (!tableSink.isOverwrite()) {
            throw new UnsupportedOperationException("INSERT INTO range clustering table");
          }
          RelRangeDistribution rangeDist = (RelRangeDistribution) distribution;
          // For range tables, the collector orders by the range distribution's own collation and
          // passes no dynamic partition values.
          metaCollector = new OdpsPhysicalMetaCollector(node.getCluster(), traits, input,
                                                        rangeDist.getCollation(), collation,
                                                        distribution.getType(), ImmutableMap.of(),
                                                        node);
        } else if (distribution.getType() == Type.HASH_DISTRIBUTED) {
          List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
          // For hash tables, the collector orders by the table's clustering key indexes, each
          // wrapped with default field collation.
          for (int key : odpsTable.getClusteringKeys()) {
            fieldCollations.add(new OdpsRelFieldCollation(key));
          }

          Map<String, Object>
              dynamicPart =
              new LinkedHashMap<>();
          // An empty map stands for no dynamic partitions when the sink has no partition or no
          // spec.
          if (tableSink.getPartition() != null && tableSink.getPartition()
              .getDynamicPartitionSpec() != null) {
            dynamicPart = tableSink.getPartition().getDynamicPartitionSpec();
          }
          metaCollector = new OdpsPhysicalMetaCollector(node.getCluster(), traits, input,
                                                        OdpsRelCollations.of(fieldCollations),
                                                        collation, distribution.getType(),
                                                        dynamicPart, node);
        } else {
          throw new RuntimeException("Not support distribution type: " + distribution.getType());

        }

        // merge of meta collector results always on a single instance
        // meta sink received meta collector result must be pre-sorted

        RelCollation metaSinkCollation = OdpsRelCollations.of(
            ImmutableList.of(2, 0).stream().map(OdpsRelFieldCollation::new)
                .collect(Collectors.toList()));

        // Both streamline ends carry the same singleton distribution and the sort on collector
        // output fields 2 then 0.
        RelNode
            streamlineWrite =
            OdpsPhysicalStreamlineWrite.create(metaCollector, OdpsRelDistributions.SINGLETON,
                                               metaSinkCollation, -1L, 0L);
        RelNode
            streamlineRead =
            OdpsPhysicalStreamlineRead.create(streamlineWrite, OdpsRelDistributions.SINGLETON,
                                              metaSinkCollation, -1L, 0L);

        // The meta sink receives the original table sink node as its target.
        RelNode metasink = OdpsPhysicalMetaSink.create(input.getCluster(), traits, streamlineRead, node);

        metaCollectorRoots.add(metasink);

      } else if (node instanceof OdpsPhysicalAdhocSink) {
          // adhoc sinks are not descended into
      } else {
        // Every other node is descended into, so table sinks nested anywhere below a root are
        // found.
        super.visit(node, ordinal, parent);
      }
    }

    private List<RelNode> getMetaCollectorRoots() {
      return metaCollectorRoots;
    }

  }
}
