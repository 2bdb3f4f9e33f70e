/*
 * Converts a dynamic filter producer into a dynamic partition prune operator when the node is
 * marked DPP, or a dynamic filter collect operator otherwise. Both modes pick cardinality from the
 * enforced value, then the configured bloom filter size, then an estimate clamped to
 * MIN_CARDINALITY through MAX_CARDINALITY. The collect operator takes aliases from the node's
 * output fields in order: three per key in ALL mode, one in BF and two in RANGE. The node is also
 * registered in the context under its dfId, as a DPP producer or, when it can, as a bucket pruning
 * producer.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.DynamicFilterCollectProtos;
import alsario.odps.pot.DynamicPartitionPruneProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;

public class DynamicFilterProducerToPot implements PotConverter.ConvertFunction<DynamicFilterProducer> {

  /**
   * Bounds used to clamp estimated cardinalities; enforced and configured values bypass them.
   */
  private static final long MIN_CARDINALITY = 100000L;
  private static final long MAX_CARDINALITY = 100000000L;

  @Override
  public void apply(DynamicFilterProducer node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpOriginId(node.getProbe());
    long bloomFilterSize = ctx.getOdpsRelContext().getConfig().getBloomFilterSize();
    long enforcedCardinality = node.getEnforcedCardinality();

    if (node.isDpp()) {
      DynamicPartitionPruneProtos.DynamicPartitionPrune.Builder builder = DynamicPartitionPruneProtos.DynamicPartitionPrune.newBuilder();
      List<ExpressionProtos.Reference> keys = node.getKeys()
          .stream().map(k -> ProtoExpressions.reference(k.intValue(), node, ctx)).collect(Collectors.toList());

      // explicit cardinality first, then configured bloom filter size, else clamped estimate
      long cardinality = enforcedCardinality > 0 ?
          enforcedCardinality :
          bloomFilterSize > 0 ?
              bloomFilterSize :
              Math.min(
                  Math.max((node.getCardinality() > 0 ?
                      node.getCardinality() :
                      OdpsRelMetadataQuery.instance().getRowCount(node.getProbe()).longValue()
                  ), MIN_CARDINALITY),
                  MAX_CARDINALITY
              );

      builder
          .setId(opId)
          .setParentId(parentId)
          .setCardinality(cardinality)
          .addAllBuildKey(keys)
          .setSchema(Schemas.schema(parent, node, ctx));
      ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setDynamicPartitionPrune(builder), opId, node);
      // The DPP producer is registered under its dfId.
      ctx.addDppProducer(node.getDfId(), node);
    } else {
      DynamicFilterCollectProtos.DynamicFilterCollect.Builder builder = DynamicFilterCollectProtos.DynamicFilterCollect.newBuilder();
      RelMetadataQuery mq = node.getCluster().getMetadataQuery();
      if (node.canDoBucketPruning()) {
        ctx.addBucketPruneProducer(node.getDfId(), node);
      }

      // index walks this node's output fields. In ALL mode with two keys, key 0 uses field 0 as
      // bloom alias and 1,2 as bounds, and key 1 uses 3 and 4,5.
      int index = 0;
      String dynamicFilterType = OdpsRelContext.getInstance(node.getCluster()).getConfig().getDynamicFilterType();
      RelNode input = node.getProbe();

      if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.ALL.name())) {
        for (int filterKey : node.getKeys()) {
          DynamicFilterCollectProtos.DynamicFilterCollect.BloomFilterCollect.Builder bloomFilterCollect = DynamicFilterCollectProtos.DynamicFilterCollect.BloomFilterCollect.newBuilder();
          bloomFilterCollect.setKey(ProtoExpressions.reference(filterKey, node, ctx));
          // The cardinality is the enforced value, else the configured bloom filter size, else an
          // estimate from the probe's distinct count for this key.
          bloomFilterCollect.setCardinality(
              enforcedCardinality > 0 ?
                  enforcedCardinality :
                  bloomFilterSize > 0 ?
                      bloomFilterSize :
                      getCardinality(input, filterKey, mq)
          );
          bloomFilterCollect.setAlias(node.getRowType().getFieldNames().get(index++));
          builder.addBloomFilterCollect(bloomFilterCollect.build());

          DynamicFilterCollectProtos.DynamicFilterCollect.RangeCollect.Builder rangeFilterCollect = DynamicFilterCollectProtos.DynamicFilterCollect.RangeCollect.newBuilder();
          rangeFilterCollect.setKey(ProtoExpressions.reference(filterKey, node, ctx));
          rangeFilterCollect.setLowerBoundaryAlias(node.getRowType().getFieldList().get(index++).getName());
          rangeFilterCollect.setUpperBoundaryAlias(node.getRowType().getFieldList().get(index++).getName());
          builder.addRangeCollect(rangeFilterCollect.build());
        }
      } else if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.BF.name())) {
        for (int filterKey : node.getKeys()) {
          DynamicFilterCollectProtos.DynamicFilterCollect.BloomFilterCollect.Builder bloomFilterCollect = DynamicFilterCollectProtos.DynamicFilterCollect.BloomFilterCollect.newBuilder();
          bloomFilterCollect.setKey(ProtoExpressions.reference(filterKey, node, ctx));
          bloomFilterCollect.setCardinality(
              enforcedCardinality > 0 ?
                  enforcedCardinality:
                  bloomFilterSize > 0 ?
                      bloomFilterSize :
                      getCardinality(input, filterKey, mq)
          );
          bloomFilterCollect.setAlias(node.getRowType().getFieldNames().get(index++));
          builder.addBloomFilterCollect(bloomFilterCollect.build());
        }
      } else if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.RANGE.name())) {
        for (int filterKey : node.getKeys()) {
          DynamicFilterCollectProtos.DynamicFilterCollect.RangeCollect.Builder rangeFilterCollect = DynamicFilterCollectProtos.DynamicFilterCollect.RangeCollect.newBuilder();
          rangeFilterCollect.setKey(ProtoExpressions.reference(filterKey, node, ctx));
          rangeFilterCollect.setLowerBoundaryAlias(node.getRowType().getFieldList().get(index++).getName());
          rangeFilterCollect.setUpperBoundaryAlias(node.getRowType().getFieldList().get(index++).getName());
          builder.addRangeCollect(rangeFilterCollect.build());
        }
      } else {
        // Any other type fails conversion instead of producing an empty collect operator.
        throw new RuntimeException("Unsupported dynamic filter type!");
      }

      builder
          .setId(opId)
          .setParentId(parentId)
          .setCardinality(1000)
          .setSchema(Schemas.schema(parent, node, ctx));
      ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setDynamicFilterCollect(builder), opId, node);
    }
  }

  /**
   * Estimates distinct values of column filterKey in the probe. When the metadata query returns no
   * distinct count, half the row count is used instead. The result is clamped: 2,000,000,000 rows
   * with no distinct count give 1,000,000,000, which is capped to 100,000,000.
   */
  private long getCardinality(RelNode input, int filterKey, RelMetadataQuery mq) {
    Double ndv = mq.getDistinctRowCount(input, ImmutableBitSet.of(filterKey), null);
    if (ndv == null) {
      ndv = mq.getRowCount(input) / 2d;
    }
    return Math.min(Math.max(ndv.longValue(), MIN_CARDINALITY), MAX_CARDINALITY);
  }
}
