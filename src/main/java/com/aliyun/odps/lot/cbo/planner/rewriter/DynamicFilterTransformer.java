/*
 * Rewrites the dynamic filters in a physical plan. A dynamic filter is a producer node that
 * summarises build-side keys, paired with consumer nodes that apply that summary to a probe input.
 * go walks the plan to map each producer to its consumers and strips filters judged useless. It
 * always checks local filters, and when advanced injection is on it also applies row-count and NDV
 * thresholds. rewrite sorts each producer's consumers by whether their keys hit partition columns
 * of a scanned table. Partition-key consumers become scans tagged with the id of a standalone
 * producer, and other consumers either get a pipeline of singleton exchange, global aggregate and
 * broadcast exchange or are dropped. Standalone producers gather in dppRoots and sit beside the
 * plan under a virtual root, and every tree edit after collection goes through one shared parent
 * mapping.
 */
package com.aliyun.odps.lot.cbo.planner.rewriter;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only static helpers; go is the entry point and calls the others in a fixed order.
 */
public class DynamicFilterTransformer {

  private static final Log LOG = LogFactory.getLog(DynamicFilterTransformer.class);

  /**
   * Builds the key that identifies a standalone producer in dppRoots: a linked map of cardinality,
   * key list as text and probe id. Map equality compares content, so producers that agree on all
   * three share one root, and the second request for the same producer in dppTransform reuses the
   * node created by the first.
   */
  private static Object buildInfo(DynamicFilterProducer producer) {
    Map<Object, Object> info = Maps.newLinkedHashMap();
    info.put("cardinality", producer.getCardinality());
    info.put("keys", producer.getKeys().toString());
    info.put("prob", producer.getProbe().getId());
    return info;
  }

  /**
   * Returns the producers and consumers to strip. Hinted producers are skipped entirely, so
   * neither they nor their consumers are added here. The same threshold bounds both sides: a
   * producer must have at most dfThreshold rows and each consumer more. With threshold 1000, a
   * 5000-row producer is dropped with all its consumers, while a 200-row producer keeps a
   * 10000-row consumer but loses an 800-row one.
   */
  private static Set<OdpsPhysicalDynamicFilter> filterUselessDf(
      LinkedHashMultimap<DynamicFilterProducer, DynamicFilterConsumer> dynamicFilters,
      OptimizerConfig config, RelMetadataQuery mq) {
    Set<OdpsPhysicalDynamicFilter> toBeRemovedDf = Sets.newHashSet();
    double dfThreshold = config.getDynamicFilterThreshold();
    double dfNdvThreshold = config.getDynamicFilterNdvThreshold();
    double ndvRatio = config.getDynamicFilterNdvRatio();
    for (DynamicFilterProducer producer : dynamicFilters.keySet()) {
      if (producer.isHinted()) {
        // always keep hinted df
        continue;
      }
      double producerRowcount = mq.getRowCount(producer);
      Set<DynamicFilterConsumer> consumers = dynamicFilters.get(producer);
      // remove DF if the Rowcount of DF source is too large
      if (producerRowcount > dfThreshold) {
        toBeRemovedDf.add(producer);
        toBeRemovedDf.addAll(consumers);
        continue;
      }

      ImmutableBitSet producerKeys = ImmutableBitSet.of(producer.getKeys());
      // NDV is taken on the producer's probe over the producer keys. When metadata gives none,
      // half the row count is assumed, floored at one, so 1 row gives max(1.0, 0.5) = 1.0 and 200
      // rows give 100.
      Double producerNdv = mq.getDistinctRowCount(producer.getProbe(), producerKeys, null);
      if (producerNdv == null) {
        producerNdv = Math.max(1.0, producerRowcount / 2);
      }
      // remove DF if the NDV of DF source is too large
      if (producerNdv > dfNdvThreshold) {
        toBeRemovedDf.add(producer);
        toBeRemovedDf.addAll(consumers);
        continue;
      }

      // Counts consumers dropped by either test; the continue after the first test keeps each
      // consumer from being counted twice.
      int count = 0;
      for (DynamicFilterConsumer consumer : consumers) {
        double consumerRowcount = mq.getRowCount(consumer);
        // remove DF if the Rowcount of DF target is too small
        if (consumerRowcount <= dfThreshold) {
          toBeRemovedDf.add(consumer);
          count++;
          continue;
        }
        ImmutableBitSet consumerKeys = ImmutableBitSet.of(consumer.getKeys());
        Double consumerNdv = mq.getDistinctRowCount(consumer.getProbe(), consumerKeys, null);
        if (consumerNdv == null) {
          consumerNdv = Math.max(1.0, consumerRowcount / 2);
        }
        // remove DF if the NDV ratio of DF target and source is too small
        if (consumerNdv / producerNdv <= ndvRatio) {
          toBeRemovedDf.add(consumer);
          count++;
        }
      }

      // remove the DF source if all of its targets are removed
      if (count == consumers.size()) {
        toBeRemovedDf.add(producer);
      }
    }

    return toBeRemovedDf;
  }

  // 1. process local DF
  // 2. process DF hints
  // 3. filter some unnecessary DFs
  // 4. decide store to global memo or inline to plan
  public static RelNode go(RelNode node) {
    // Every producer-to-consumer pair in the input plan, in visit order; the linked multimap keeps
    // insertion order and stores a repeated pair once.
    LinkedHashMultimap<DynamicFilterProducer, DynamicFilterConsumer> allDynamicFilters =
        LinkedHashMultimap.create();
    // uselessDf holds nodes to strip. usefulDf holds local producers that at least one consumer
    // justifies, and it overrides uselessDf in both removal visitors, so a local producer shared
    // by a scan consumer and a non-scan consumer stays.
    Set<OdpsPhysicalDynamicFilter> uselessDf = Sets.newHashSet();
    Set<OdpsPhysicalDynamicFilter> usefulDf = Sets.newHashSet();

    // a local df is useful only when its consumer probes a table scan
    RelVisitor visitor = new RelVisitor() {
      public void visit(RelNode node, int ordinal, RelNode parent) {
        // Children are visited before the node itself, so consumers deeper in the tree are
        // recorded first.
        super.visit(node, ordinal, parent);
        if (node instanceof DynamicFilterConsumer) {
          DynamicFilterConsumer consumer = (DynamicFilterConsumer) node;
          // The cast requires every consumer's source to be a producer.
          DynamicFilterProducer filterSrc = (DynamicFilterProducer) consumer.getFilterSrc();
          if (filterSrc.isLocal()) {
            RelNode probe = consumer.getProbe();
            if (!(probe instanceof TableScan)) {
              // a local df that does not probe a scan is useless
              uselessDf.add(filterSrc);
              uselessDf.add(consumer);
            } else {
              usefulDf.add(filterSrc);
            }
          }

          allDynamicFilters.put(filterSrc, consumer);
        }
      }
    };

    visitor.go(node);

    LinkedHashMultimap<DynamicFilterProducer, DynamicFilterConsumer> usefulDynamicFilters =
        LinkedHashMultimap.create();

    OptimizerConfig config = OdpsRelContext.getInstance(node.getCluster()).getConfig();
    boolean forceDf = config.forceDynamicFilter();
    boolean enableAdvancedInjectDynamicFilter = config.enableAdvancedInjectDynamicFilter();
    // Threshold pruning runs only with dynamic filters enabled, advanced injection on and force
    // off, so forcing keeps every filter apart from the useless local ones.
    if (config.enableDynamicFilter() && enableAdvancedInjectDynamicFilter && !forceDf) {
      // add unnecessary df to remove set
      uselessDf.addAll(filterUselessDf(allDynamicFilters, config, node.getCluster().getMetadataQuery()));
      // remove all un-necessary df
      RelVisitor replaceUselessDfVisitor = new RelVisitor() {
        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {
          super.visit(node, ordinal, parent);
          // A removed filter is replaced by its probe in the parent's input slot. Children were
          // already visited, so removals inside the probe are applied before the splice.
          if (node instanceof OdpsPhysicalDynamicFilter
              && !usefulDf.contains(node)
              && uselessDf.contains(node)) {
            OdpsPhysicalDynamicFilter filter = (OdpsPhysicalDynamicFilter) node;
            parent.replaceInput(ordinal, filter.getProbe());
            LOG.info("Remove node: " + node.recomputeDigest());
          }
        }
      };

      node = replaceUselessDfVisitor.go(node);

      // Consumers are collected again after removal, so only pairs still present in the tree reach
      // rewrite.
      RelVisitor collector = new RelVisitor() {
        public void visit(RelNode node, int ordinal, RelNode parent) {
          super.visit(node, ordinal, parent);
          if (node instanceof DynamicFilterConsumer) {
            DynamicFilterConsumer consumer = (DynamicFilterConsumer) node;
            DynamicFilterProducer filterSrc = (DynamicFilterProducer) consumer.getFilterSrc();
            usefulDynamicFilters.put(filterSrc, consumer);
          }
        }
      };

      collector.go(node);
    } else {
      // collect all
      usefulDynamicFilters.putAll(allDynamicFilters);
      // only remove useless df
      RelVisitor replaceUselessDfVisitor = new RelVisitor() {
        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {
          super.visit(node, ordinal, parent);
          if (node instanceof OdpsPhysicalDynamicFilter
              && !usefulDf.contains(node)
              && uselessDf.contains(node)) {
            OdpsPhysicalDynamicFilter filter = (OdpsPhysicalDynamicFilter) node;
            parent.replaceInput(ordinal, filter.getProbe());
            LOG.info("Remove node: " + node.recomputeDigest());
          }
        }
      };

      node = replaceUselessDfVisitor.go(node);
    }

    // With no pairs left, there is nothing to restructure and no virtual root is added.
    if (usefulDynamicFilters.isEmpty()) {
      return node;
    }

    // Records each node's parents once. The helpers edit the tree through this mapping, so later
    // lookups see earlier rewrites.
    OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping =
        new OdpsRelOptUtils.RelNode2ParentMapping();

    node2ParentMapping.go(node);

    // Standalone producers keyed by buildInfo. The map is shared across all rewrite calls, so
    // equal producers coming from different sources merge into one root.
    Map<Object, OdpsPhysicalDynamicFilter> dppRoots = Maps.newLinkedHashMap();
    for (DynamicFilterProducer producer : usefulDynamicFilters.keySet()) {
      rewrite(producer, usefulDynamicFilters.get(producer), node2ParentMapping, dppRoots);
    }

    if (!dppRoots.isEmpty()) {
      List<RelNode> roots = Lists.newArrayList();
      // An existing virtual root is flattened, so its inputs and the new producers sit side by
      // side instead of nesting one virtual node in another.
      if (node instanceof OdpsPhysicalVirtualNode) {
        // Virtual node
        roots.addAll(node.getInputs());
      } else {
        roots.add(node);
      }
      roots.addAll(dppRoots.values());
      return OdpsPhysicalVirtualNode.create(roots);
    } else {
      return node;
    }
  }

  /**
   * Splits one producer's consumers into all-partition, partial-partition and non-partition
   * groups, then dispatches each group. With DPP disabled, every consumer falls in the
   * non-partition group.
   */
  private static void rewrite(
      DynamicFilterProducer producer,
      Set<DynamicFilterConsumer> consumers,
      OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping,
      Map<Object, OdpsPhysicalDynamicFilter> dppRoots) {

    OptimizerConfig config = OdpsRelContext.getInstance(producer.getCluster()).getConfig();
    boolean enableDpp = config.enableDPP();
    // If dynamic filtering is neither enabled nor forced, transform drops non-partition consumers
    // unless the producer is hinted.
    boolean retainGlobalDf =
        config.enableDynamicFilter()
            || config.forceDynamicFilter();

    List<DynamicFilterConsumer> allPartitionColsConsumers = Lists.newArrayList();
    List<DynamicFilterConsumer> partialPartitionColsConsumers = Lists.newArrayList();
    List<DynamicFilterConsumer> nonPartitionColsDfConsumers = Lists.newArrayList();
    if (enableDpp) {
      for (DynamicFilterConsumer consumer : consumers) {
        if (consumer.getProbe() instanceof OdpsPhysicalTableScan) {
          OdpsRelOptTable optTable = (OdpsRelOptTable) consumer.getProbe().getTable();
          OdpsTable table = optTable.getTable();
          // Partition columns sit at the end of the table. With 5 columns of which 2 are partition
          // columns, the start index is 3. getProjects maps a scan output position to a table
          // column, so keys projecting to [3,4] are all-partition, [1,3] partial and [0,1] none.
          // An empty key list passes allMatch and counts as all-partition.
          int partColStartIndex = table.numColumns() - table.numPartitionColumns();
          if (consumer
              .getKeys()
              .stream()
              .allMatch(i -> optTable.getProjects().get(i) >= partColStartIndex)) {
            allPartitionColsConsumers.add(consumer);
          } else if (
              consumer
              .getKeys()
              .stream()
              .anyMatch((i -> optTable.getProjects().get(i) >= partColStartIndex))) {
            partialPartitionColsConsumers.add(consumer);
          } else {
            nonPartitionColsDfConsumers.add(consumer);
          }
        } else {
          nonPartitionColsDfConsumers.add(consumer);
        }
      }
    } else {
      nonPartitionColsDfConsumers.addAll(consumers);
    }

    int totalSize = consumers.size();
    assert allPartitionColsConsumers.size()
        + partialPartitionColsConsumers.size()
        + nonPartitionColsDfConsumers.size()
        == totalSize;
    // The original producer is removed only when every consumer prunes partitions, because then no
    // runtime consumer still reads it.
    if (allPartitionColsConsumers.size() == totalSize) {
      dppTransform(
          producer,
          allPartitionColsConsumers,
          node2ParentMapping,
          dppRoots,
          true
      );
    } else if (nonPartitionColsDfConsumers.size() == totalSize) {
      transform(
          producer, nonPartitionColsDfConsumers, node2ParentMapping, retainGlobalDf);
    } else {
      // In the mixed case the original producer stays, and each group is handled by its own
      // helper.
      dppTransform(
          producer,
          allPartitionColsConsumers,
          node2ParentMapping,
          dppRoots,
          false
      );
      transformWithMixedKeys(
          producer,
          partialPartitionColsConsumers,
          node2ParentMapping,
          retainGlobalDf,
          dppRoots);
      transform(
          producer, nonPartitionColsDfConsumers, node2ParentMapping, retainGlobalDf);
    }
  }

  /**
   * Turns each consumer into a scan tagged with the df id of a standalone producer built from the
   * same cardinality, keys and probe. An empty list returns before anything changes. When
   * removeOriginalProducer is set, every parent of the producer gets the producer's input in its
   * place.
   */
  private static void dppTransform(
      DynamicFilterProducer producer,
      List<DynamicFilterConsumer> consumers,
      OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping,
      Map<Object, OdpsPhysicalDynamicFilter> dppRoots,
      boolean removeOriginalProducer) {

    if (consumers.isEmpty()) {
      return;
    }

    if (removeOriginalProducer) {
      // Iterates over a copy of the parents, because replaceInput works on the same mapping that
      // is being read.
      for (RelNode p : Lists.newArrayList(node2ParentMapping.getParents(producer))) {
        node2ParentMapping.replaceInput(p, producer, producer.getInput(0));
      }
    }

    Object buildInfo = buildInfo(producer);
    OdpsPhysicalDynamicFilter newProducer;
    // A producer with equal build info from an earlier call is reused, so scans filtered by the
    // same build side carry the same df id.
    if (dppRoots.containsKey(buildInfo)) {
      newProducer = dppRoots.get(buildInfo);
    } else {
      newProducer = DynamicFilterProducer.create(
          producer.getCardinality(),
          producer.getKeys(),
          producer.getProbe(),
          true,
          producer.isLocal(),
          producer.isHinted());
      dppRoots.put(buildInfo, newProducer);
    }

    for (DynamicFilterConsumer consumer : consumers) {
      OdpsPhysicalTableScan tableScan = (OdpsPhysicalTableScan) consumer.getProbe();
      OdpsRelOptTable relOptTable = ((OdpsRelOptTable) tableScan.getTable());
      // Consumer keys are scan output positions, but the filter data uses table column indexes:
      // output position 2 projecting to column 4 becomes key 4.
      List<Integer> newKeys = consumer
          .getKeys()
          .stream()
          .map(k -> relOptTable.getProjects().get(k))
          .collect(Collectors.toList());

      DynamicFilterConsumer.DynamicFilterData df =
          new DynamicFilterConsumer.DynamicFilterData(
              newProducer.getDfId(), ImmutableIntList.copyOf(newKeys));

      OdpsRelOptTable newOptTable =
          ((OdpsRelOptTable) tableScan.getTable())
              .copyWithDf(Lists.newArrayList(df));

      RelNode newTableScan = OdpsPhysicalTableScan.create(tableScan.getCluster(), newOptTable);
      // prune no longer useful table scan
      for (RelNode p : Lists.newArrayList(node2ParentMapping.getParents(consumer))) {
        node2ParentMapping.replaceInput(p, consumer, newTableScan);
      }
    }
  }

  /**
   * Builds runtime pipelines for global filters, or drops their consumers. Local producers and
   * empty lists return at once, leaving the plan unchanged.
   */
  private static void transform(
      DynamicFilterProducer producer,
      List<DynamicFilterConsumer> consumers,
      OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping,
      boolean retainGlobalDf) {
    if (consumers.isEmpty() || producer.isLocal()) {
      return;
    }

    if (producer.isHinted() || retainGlobalDf) {
      // handle remain global df
      OptimizerConfig config = OdpsRelContext.getInstance(producer.getCluster()).getConfig();
      boolean enableMapperPruning = config.enableMapperPruning();
      for (DynamicFilterConsumer consumer : consumers) {
        RelNode input = consumer.getProbe();
        if (!(input instanceof OdpsPhysicalTableScan)) {
          continue;
        }

        OdpsRelOptTable table = (OdpsRelOptTable) input.getTable();
        RelDistribution distribution = table.getInternalDistribution();
        // Bucket pruning is marked on both sides only with mapper pruning on and the table
        // hash-distributed on exactly the consumer keys. List equality means the same columns in
        // the same order.
        if (enableMapperPruning
            && distribution.getType() == RelDistribution.Type.HASH_DISTRIBUTED
            && distribution.getKeys().equals(consumer.getKeys())) {
          consumer.setCanDoBucketPruning(true);
          producer.setCanDoBucketPruning(true);
        }
      }

      // Each consumer gets its own copy of the producer, with a null filter source, and its own
      // pipeline.
      for (DynamicFilterConsumer consumer : consumers) {
        assert producer.getInputs().size() == 1;
        RelNode probe = producer.getProbe();
        OdpsPhysicalDynamicFilter newProducer =
            (OdpsPhysicalDynamicFilter) producer.copy(probe, null, producer.getKeys());

        // The singleton exchange gathers every producer row in one place. The aggregate, which has
        // no group keys, then yields one summary row, and the broadcast exchange sends that row to
        // every instance of the consumer.
        RelNode pipe = singletonStreamlineWriteRead(newProducer);

        List<AggregateCall> aggregateCalls =
            createDynamicFilterAggregateCalls(pipe, producer.getKeys());
        RelDataTypeFactory.Builder finalTypeBuilder =
            producer.getCluster().getTypeFactory().builder();
        for (AggregateCall aggCall : aggregateCalls) {
          finalTypeBuilder.add(aggCall.getName(), aggCall.getType());
        }

        // aggr
        pipe = OdpsPhysicalHashAggregate.create(
            AbstractAggregate.create(
                pipe.getTraitSet(),
                pipe,
                ImmutableBitSet.of(),
                aggregateCalls));

        pipe = broadcastStreamlineWriteRead(pipe);

        // The pipeline takes the producer's place among this consumer's inputs.
        node2ParentMapping.replaceInput(consumer, producer, pipe);
      }
    } else {
      // removed producer
      for (DynamicFilterConsumer consumer : consumers) {
        List<RelNode> parents = Lists.newArrayList(node2ParentMapping.getParents(consumer));
        for (RelNode parent : parents) {
          node2ParentMapping.replaceInput(parent, consumer, consumer.getProbe());
        }
      }
    }
  }

  /**
   * Splits the filter for consumers whose keys are partly partition columns. Partition keys become
   * a DPP tag on the scan, and the remaining keys become a reduced global filter handled by
   * transform. Each consumer must probe an OdpsPhysicalTableScan, which rewrite ensures for this
   * group.
   */
  private static void transformWithMixedKeys(
      DynamicFilterProducer producer,
      List<DynamicFilterConsumer> consumers,
      OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping,
      boolean retainGlobalDf,
      Map<Object, OdpsPhysicalDynamicFilter> dppRoots) {

    if (consumers.isEmpty()) {
      return;
    }

    // allDppProducers removes duplicate DPP producers within this call by key list; dppRoots
    // removes duplicates across calls by build info.
    Map<List<Integer>, OdpsPhysicalDynamicFilter> allDppProducers = Maps.newHashMap();
    Map<DynamicFilterConsumer, List<Integer>> newConsumerKeys =
        Maps.newHashMap();

    for (DynamicFilterConsumer consumer : consumers) {
      Set<Integer> remainProducerKeys = Sets.newHashSet();

      if (consumer.getProbe() instanceof OdpsPhysicalTableScan) {
        OdpsRelOptTable optTable = (OdpsRelOptTable) consumer.getProbe().getTable();
        OdpsTable table = optTable.getTable();
        int partColStartIndex = table.numColumns() - table.numPartitionColumns();

        int size = consumer.getKeys().size();
        List<Integer> partitionColConsumerKeys = Lists.newArrayList();
        List<Integer> remainConsumerKeys = Lists.newArrayList();
        List<Integer> originalProducerKeys = producer.getKeys();
        List<Integer> newDppKeys = Lists.newArrayList();

        // Consumer key i pairs with producer key i. Take producer keys [7,8], consumer keys [0,2],
        // projects 0→1 and 2→4 and partition start 3: partition consumer keys are [4], DPP keys
        // [8], remaining producer keys {7} and remaining consumer keys [0].
        for (int i = 0; i < size; i++) {
          int key = consumer.getKeys().get(i);
          int index = optTable.getProjects().get(key);

          if (index >= partColStartIndex) {
            partitionColConsumerKeys.add(index);
            newDppKeys.add(originalProducerKeys.get(i));
          } else {
            remainProducerKeys.add(originalProducerKeys.get(i));
            remainConsumerKeys.add(key);
          }
        }

        newConsumerKeys.put(consumer, remainConsumerKeys);

        OdpsPhysicalDynamicFilter dppProducer;
        if (allDppProducers.containsKey(newDppKeys)) {
          dppProducer = allDppProducers.get(newDppKeys);
        } else {
          // The DPP producer reads the original producer's input but keeps only the keys paired
          // with partition columns.
          dppProducer = DynamicFilterProducer.create(
              producer.getCardinality(),
              newDppKeys,
              producer.getInput(0),
              true,
              producer.isLocal(),
              producer.isHinted());
          allDppProducers.put(newDppKeys, dppProducer);
        }

        Object buildInfo = buildInfo((DynamicFilterProducer) dppProducer);
        // putIfAbsent returns any producer already stored for equal build info, and that producer
        // then supplies the df id.
        OdpsPhysicalDynamicFilter existedProducer = dppRoots.putIfAbsent(buildInfo, dppProducer);
        if (existedProducer != null) {
          dppProducer = existedProducer;
        }

        DynamicFilterConsumer.DynamicFilterData df =
            new DynamicFilterConsumer.DynamicFilterData(
                dppProducer.getDfId(), ImmutableIntList.copyOf(partitionColConsumerKeys));

        OdpsPhysicalTableScan tableScan = (OdpsPhysicalTableScan) consumer.getProbe();
        OdpsRelOptTable newOptTable =
            ((OdpsRelOptTable) tableScan.getTable()).copyWithDf(Lists.newArrayList(df));
        RelNode newTableScan = OdpsPhysicalTableScan.create(tableScan.getCluster(), newOptTable);

        // prune no longer useful table scan
        for (RelNode p : Lists.newArrayList(node2ParentMapping.getParents(tableScan))) {
          node2ParentMapping.replaceInput(p, tableScan, newTableScan);
        }
      }

      // When some keys went to the DPP filter, the global filter is rebuilt on the rest.
      // remainProducerKeys is a set, so a producer key repeated in the list counts once.
      if (remainProducerKeys.size() != producer.getKeys().size()) {
        // The filter keeps the producer's own key order; in the example above this gives [7].
        List<Integer> newProduceKeys = producer
            .getKeys()
            .stream()
            .filter(i -> remainProducerKeys.contains(i))
            .collect(Collectors.toList());

        DynamicFilterProducer newProducer = (DynamicFilterProducer) producer.copy(
            producer.getProbe(), producer.getFilterSrc(), newProduceKeys);

        // Rewiring goes in order: first the consumer's input, then the consumer's parents, then
        // the mapping entry moves to the new consumer, so transform finds the new consumer in
        // place.
        node2ParentMapping.replaceInput(consumer, producer, newProducer);

        List<DynamicFilterConsumer> newConsumers = Lists.newArrayList();
        DynamicFilterConsumer newConsumer = (DynamicFilterConsumer) consumer.copy(
            consumer.getProbe(), newProducer, newConsumerKeys.get(consumer));
        newConsumers.add(newConsumer);

        for (RelNode p : Lists.newArrayList(node2ParentMapping.getParents(consumer))) {
          node2ParentMapping.replaceInput(p, consumer, newConsumer);
        }
        node2ParentMapping.replaceParent(consumer, newConsumer);

        // transform then builds the pipeline for the reduced global filter, or drops it when the
        // filter is neither retained nor hinted.
        transform(newProducer, newConsumers, node2ParentMapping, retainGlobalDf);
      }
    }
  }

  /**
   * Gathers all rows into a single stream, as the global aggregate in transform needs.
   */
  private static RelNode singletonStreamlineWriteRead(RelNode input) {
    return streamlineWriteRead(input, OdpsRelDistributions.SINGLETON);
  }

  /**
   * Sends the input to every downstream instance, so each consumer task receives the summary row.
   */
  private static RelNode broadcastStreamlineWriteRead(RelNode input) {
    return streamlineWriteRead(input, OdpsRelDistributions.BROADCAST_DISTRIBUTED);
  }

  /**
   * Wraps the input in a write and then a read, both with the given distribution and no collation.
   */
  private static RelNode streamlineWriteRead(RelNode input, RelDistribution distribution) {
    input = OdpsRelOptRule.streamlineWrite(input, distribution, OdpsRelCollations.EMPTY);
    return OdpsRelOptRule.streamlineRead(input, distribution, OdpsRelCollations.EMPTY);
  }

  /**
   * Builds the aggregate calls that summarise the producer keys. The configured type is matched
   * case-insensitively: ALL gives a bloom filter, a min and a max for each key, BF only bloom
   * filters, RANGE min and max, and any other value throws. Every call uses stage Complete. For
   * ALL with one key the names are Bloom_Filter_Agg0, Dynamic_Filter_Min1 and Dynamic_Filter_Max2;
   * for BF with two keys they are Bloom_Filter_Agg0 and Bloom_Filter_Agg1.
   */
  private static List<AggregateCall> createDynamicFilterAggregateCalls(
      RelNode input, List<Integer> keys) {
    List<AggregateCall> aggregateCalls = Lists.newArrayList();
    RelDataTypeFactory factory = OdpsRelDataTypeFactory.INSTANCE;
    OdpsAggregateCall.Stage stage = OdpsAggregateCall.Stage.Complete;
    OdpsRexBuilder rexBuilder = (OdpsRexBuilder) input.getCluster().getRexBuilder();
    String dynamicFilterType = OdpsRelContext.getInstance(input
        .getCluster())
        .getConfig()
        .getDynamicFilterType();
    // id grows after every call, across all keys and functions, and each call uses the same value
    // in its argument list and its name suffix.
    int id = 0;
    if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.ALL.name())) {
      for (int key : keys) {
        OdpsSqlAggFunction function =
            (OdpsSqlAggFunction) OdpsSqlStdOperatorTable.BLOOM_FILTER_AGGR;
        aggregateCalls.add(rexBuilder.makeOdpsAggregateCall(
            function,
            false,
            ImmutableList.of(id),
            0,
            input.getRowType(),
            factory,
            "Bloom_Filter_Agg" + id++,
            stage,
            null,
            null));

        function = (OdpsSqlAggFunction) OdpsSqlStdOperatorTable.MIN;
        aggregateCalls.add(rexBuilder.makeOdpsAggregateCall(function,
            false,
            ImmutableList.of(id),
            0,
            input.getRowType(),
            factory,
            "Dynamic_Filter_Min" + id++,
            stage,
            null,
            null));

        function = (OdpsSqlAggFunction) OdpsSqlStdOperatorTable.MAX;
        aggregateCalls.add(rexBuilder.makeOdpsAggregateCall(
            function,
            false,
            ImmutableList.of(id),
            0,
            input.getRowType(),
            factory,
            "Dynamic_Filter_Max" + id++,
            stage,
            null,
            null));
      }
    } else if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.BF.name())) {
      for (int key : keys) {
        OdpsSqlAggFunction function =
            (OdpsSqlAggFunction) OdpsSqlStdOperatorTable.BLOOM_FILTER_AGGR;
        aggregateCalls.add(rexBuilder.makeOdpsAggregateCall(
            function,
            false,
            ImmutableList.of(id),
            0,
            input.getRowType(),
            factory,
            "Bloom_Filter_Agg" + id++,
            stage,
            null,
            null));
      }
    } else if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.RANGE.name())) {
      for (int key : keys) {
        OdpsSqlAggFunction function = (OdpsSqlAggFunction) OdpsSqlStdOperatorTable.MIN;
        aggregateCalls.add(rexBuilder.makeOdpsAggregateCall(function,
            false,
            ImmutableList.of(id),
            0,
            input.getRowType(),
            factory,
            "Dynamic_Filter_Min" + id++,
            stage,
            null,
            null));

        function = (OdpsSqlAggFunction) OdpsSqlStdOperatorTable.MAX;
        aggregateCalls.add(rexBuilder.makeOdpsAggregateCall(
            function,
            false,
            ImmutableList.of(id),
            0,
            input.getRowType(),
            factory,
            "Dynamic_Filter_Max" + id++,
            stage,
            null,
            null));
      }
    } else {
      // For a supported type, an empty key list reaches this point with no calls and returns an
      // empty list.
      throw new RuntimeException("Unsupported dynamic filter type!");
    }

    return aggregateCalls;
  }
}
