/*
 * Wraps inputs of an equi-join (an OdpsMultiJoin) in dynamic-filter nodes: one input becomes a
 * DynamicFilterProducer, and chosen other inputs become DynamicFilterConsumer nodes that carry
 * that producer's df id. Three rule instances pick the producer and consumers differently. HINT
 * reads them from a DynamicFilterContext on the join. HBO reads them from a DynamicFilterPlan
 * looked up by the join's signature. AUTO picks them from row-count and distinct-count estimates,
 * or from historical stats. All three share onMatch, which runs only under a HepPlanner, calls the
 * instance's transform and marks the rewritten join so it is not rewritten again.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.DynamicFilterPlan;
import com.aliyun.odps.lot.cbo.rel.core.DynamicFilterJoin;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inject dynamic filters for join nodes that meet certain conditions.
 *
 */
public abstract class DynamicFilterInjectRule extends OdpsRelOptRule {

  private static final Log LOG = LogFactory.getLog(DynamicFilterInjectRule.class);

  /**
   * Fires for joins whose context is a DynamicFilterContext and that have no filter yet. A
   * producer or consumer index that the join rejects throws an exception and stops planning,
   * rather than quietly leaving the join as it is.
   */
  public static final DynamicFilterInjectRule HINT = new DynamicFilterInjectRule(
      odpsMultiJoin
          -> containHint(odpsMultiJoin) && !odpsMultiJoin.hasInsertedDf()
          && !(odpsMultiJoin instanceof OdpsPhysicalConditionalMapJoin),
      "DynamicFilterInjectRule(hint)") {
    @Override
    protected OdpsMultiJoin transform(OdpsMultiJoin join) {
      List<RelNode> inputs = join.getInputs();
      // The cast cannot fail, because the predicate passes only joins for which containHint is
      // true.
      DynamicFilterJoin.DynamicFilterContext context =
          (DynamicFilterJoin.DynamicFilterContext) join.getContext();
      Integer producerIndex = context.getProducer();
      if (!join.isProducerApplicable(producerIndex)) {
        throw new RuntimeException(
            "Dynamic filter hint is used wrongly! The null generating side should not be set as "
                + "producer. For example, for A left join B, the hint should be"
                + " '/*+dynamicfilter(A, B)*/'.");
      }
      // Copied into a hash set so the per-input contains test below is a set lookup; duplicate
      // consumer indexes collapse to one.
      Set<Integer> consumerIndexes = Sets.newHashSet(context.getConsumers());
      if (!join.getApplicableConsumers(producerIndex).containsAll(consumerIndexes)) {
        throw new RuntimeException(
            "Dynamic filter hint is used wrongly! The non-null generating side should not be set "
                + "as consumer. For example, for A left join B join C, the hint should be "
                + "'/*+dynamicfilter(A, B, C)*/'.");
      }

      // Checked after validation, so a misused hint still throws even on a join that would be
      // skipped.
      if (skip(join)) {
        LOG.info(
            "Skip injecting df though it has hint: " + join.getDigest());
        return null;
      }

      List<List<Integer>> keys = join.getInputKeyIndex();
      RelMetadataQuery mq = join.getCluster().getMetadataQuery();

      List<Integer> dfKeys = keys.get(producerIndex);
      ImmutableBitSet bits = ImmutableBitSet.of(dfKeys);
      // Distinct count of the producer's join keys, used as the filter's size estimate; a null
      // estimate is passed through as null.
      Double producerCardinality = mq.getDistinctRowCount(inputs.get(producerIndex), bits, null);
      OdpsPhysicalDynamicFilter newProducer = DynamicFilterProducer.create(producerCardinality
              == null ? null : producerCardinality.longValue(),
          dfKeys, inputs.get(producerIndex), false, false, true);

      List<RelNode> newInputs = Lists.newArrayList();
      // Rebuilds the input list in the same order and size, so field positions in the copied join
      // stay valid; each consumer wraps its own input with its own keys.
      for (int i = 0; i < inputs.size(); i++) {
        if (consumerIndexes.contains(i)) {
          RelNode newConsumer = DynamicFilterConsumer
              .create(keys.get(i), inputs.get(i), newProducer, newProducer.getDfId(), true);
          newInputs.add(newConsumer);
        } else {
          newInputs.add(inputs.get(i));
        }
      }
      // The copy keeps the original traits; onMatch then flags it as having a dynamic filter.
      return (OdpsMultiJoin) join.copy(join.getTraitSet(), newInputs);
    }
  };

  /**
   * Fires for joins without a hint context. Unlike HINT, a bad producer or consumer in the
   * recorded plan only logs a warning and leaves the join unchanged.
   */
  public static final DynamicFilterInjectRule HBO = new DynamicFilterInjectRule(
      odpsMultiJoin
          -> !containHint(odpsMultiJoin) && !odpsMultiJoin.hasInsertedDf()
          && !(odpsMultiJoin instanceof OdpsPhysicalConditionalMapJoin),
      "DynamicFilterInjectRule(hbo)") {
    @Override
    protected OdpsMultiJoin transform(OdpsMultiJoin join) {
      DynamicFilterPlan dynamicFilterPlan = OdpsRelContext.getInstance(join.getCluster())
          .getDynamicFilterPlan();

      // With no plan for the cluster, or no signature for this join, there is nothing to look up,
      // so no rewrite.
      String sign = OdpsRelOptUtils.getSignature(join);
      if (dynamicFilterPlan == null || sign == null) {
        return null;
      }
      DynamicFilterPlan.DynamicFilterInfo dynamicFilterInfo = dynamicFilterPlan.getDynamicFilterInfo(sign);
      if (dynamicFilterInfo == null) {
        return null;
      }

      Integer producerIndex = dynamicFilterInfo.getProducer();
      if (!join.isProducerApplicable(producerIndex)) {
        LOG.warn("Producer is set wrongly!");
        return null;
      }
      Set<Integer> consumerIndexes = dynamicFilterInfo.getConsumers();
      if (!join.getApplicableConsumers(producerIndex).containsAll(consumerIndexes)) {
        LOG.warn("Consumer is set wrongly!");
        return null;
      }

      if (skip(join)) {
        LOG.info(
            "Skip injecting df though it has hbo hint: " + join.getDigest());
        return null;
      }

      List<List<Integer>> keys = join.getInputKeyIndex();
      RelMetadataQuery mq = join.getCluster().getMetadataQuery();

      List<Integer> dfKeys = keys.get(producerIndex);
      ImmutableBitSet bits = ImmutableBitSet.of(dfKeys);
      List<RelNode> inputs = join.getInputs();
      OdpsPhysicalDynamicFilter newProducer;
      // A positive recorded cardinality is used both as the size estimate and as the extra last
      // argument; zero or negative falls back to the metadata distinct-count estimate.
      long cardinality = dynamicFilterInfo.getCardinality();
      if (cardinality > 0) {
        newProducer = DynamicFilterProducer.create(cardinality, dfKeys, inputs.get(producerIndex),
            false, false, true, cardinality);
      }
      else {
        Double producerCardinality = mq.getDistinctRowCount(
            inputs.get(producerIndex), bits, null);
        Long producerNdv = producerCardinality == null ? null
            : producerCardinality.longValue();
        newProducer = DynamicFilterProducer.create(producerNdv, dfKeys,
            inputs.get(producerIndex.intValue()), false, false, true);
      }

      List<RelNode> newInputs = Lists.newArrayList();
      for (int i = 0; i < inputs.size(); i++) {
        if (consumerIndexes.contains(i)) {
          RelNode newConsumer = DynamicFilterConsumer
              .create(keys.get(i), inputs.get(i), newProducer, newProducer.getDfId(), true);
          newInputs.add(newConsumer);
        } else {
          newInputs.add(inputs.get(i));
        }
      }
      return (OdpsMultiJoin) join.copy(join.getTraitSet(), newInputs);

    }
  };

  /**
   * Fires only when the join carries no context at all. The predicate does not test hasInsertedDf;
   * onMatch does that instead.
   */
  public static final DynamicFilterInjectRule AUTO = new DynamicFilterInjectRule(
      odpsMultiJoin
          -> odpsMultiJoin.getContext() == null
          && !(odpsMultiJoin instanceof OdpsPhysicalConditionalMapJoin),
      "DynamicFilterInjectRule(auto)") {
    @Override
    protected OdpsMultiJoin transform(OdpsMultiJoin join) {
      OptimizerConfig config = OdpsRelContext.getInstance(join.getCluster()).getConfig();
      // Local filters take priority for hash joins: their result, even null, is returned without
      // trying the other strategies.
      if (config.enableLocalDf() && join instanceof OdpsPhysicalHashJoin) {
        return injectLocalDf((OdpsPhysicalHashJoin) join);
      }
      // With none of the three switches on, automatic injection is off.
      if (!config.enableDynamicFilter() && !config.forceDynamicFilter() && !config.enableDPP()) {
        return null;
      }
      boolean enableAdvancedInjectDynamicFilter = config.enableAdvancedInjectDynamicFilter();
      if (enableAdvancedInjectDynamicFilter) {
        return injectDfBlindly(join);
      } else {
        return injectDfIfApplicable(join, config);
      }
    }

    // Builds a filter whose only consumer is the hash join's prime input, fed by the cheapest
    // other input that may act as producer.
    private OdpsMultiJoin injectLocalDf(OdpsPhysicalHashJoin join) {
      if (skip(join)) {
        LOG.info("Skip injecting df for: " + join.getDigest());
        return null;
      }

      int size = join.getInputs().size();
      int primeIdx = join.getPrimeIdx();
      List<List<Integer>> keys = join.getInputKeyIndex();
      List<RelNode> inputs = join.getInputs();
      RelMetadataQuery mq = join.getCluster().getMetadataQuery();

      List<Double> rcs = Lists.newArrayList();
      for (RelNode r : inputs) {
        rcs.add(mq.getRowCount(r));
      }

      // A candidate must not be the prime input, must have join keys, must be allowed as producer,
      // and must be able to filter the prime input.
      List<Integer> possibleProducerIndex = Lists.newArrayList();
      for (int i = 0; i < size; i++) {
        if (i != primeIdx && !keys.get(i).isEmpty() && join.isProducerApplicable(i) && join
            .getApplicableConsumers(i).contains(primeIdx)) {
          possibleProducerIndex.add(i);
        }
      }
      int count = possibleProducerIndex.size();
      if (count < 1) {
        LOG.info("There is no applicable producer!");
        return null;
      }
      int producerIndex = -1;
      long producerNdv = -1;
      double minCost = Double.MAX_VALUE;
      for (Integer i : possibleProducerIndex) {
        RelNode input = inputs.get(i);
        ImmutableBitSet bits = ImmutableBitSet.of(keys.get(i));
        Double ndv = mq.getDistinctRowCount(input, bits, null);
        if (ndv == null) {
          // With no distinct-count estimate, half the row count is assumed, at least 1: 1.5 rows
          // gives 0.75, raised to 1.
          ndv = rcs.get(i) / 2;
          ndv = ndv < 1 ? 1 : ndv;
        }
        // Distinct values weigh 100 times a row. For example, 1000 rows with ndv 10 cost 2000 and
        // 500 rows with ndv 50 cost 5500, so the first is chosen. The strict comparison keeps the
        // earliest index on a tie.
        double cost = rcs.get(i) + 100 * ndv;
        if (minCost > cost) {
          producerIndex = i;
          minCost = cost;
          producerNdv = ndv.longValue();
        }
      }
      // Stays -1 when no candidate's cost compared below the initial maximum.
      if (producerIndex < 0) {
        return null;
      }

      List<RelNode> newInputs = Lists.newArrayList();
      // Unlike the other paths here, the second flag is true; the estimate is truncated to a long.
      OdpsPhysicalDynamicFilter producer = DynamicFilterProducer
          .create(producerNdv, keys.get(producerIndex),
              inputs.get(producerIndex), false, true, false);
      int inputSize = inputs.size();
      for (int i = 0; i < inputSize; i++) {
        RelNode input = inputs.get(i);
        // The prime input becomes a consumer only if it has join keys; without keys the producer
        // is still added but nothing consumes it.
        if (i == primeIdx && !keys.get(i).isEmpty()) {
          input = DynamicFilterConsumer.create(keys.get(i), input, producer, producer.getDfId(),
              false);
        }
        newInputs.add(input);
      }
      return (OdpsMultiJoin) join.copy(join.getTraitSet(), newInputs);
    }

    // Picks the cheapest eligible producer with no size thresholds and makes every applicable
    // keyed input a consumer, or only the prime input for a hash join.
    private OdpsMultiJoin injectDfBlindly(OdpsMultiJoin join) {
      if (skip(join)) {
        LOG.info("Skip injecting df for: " + join.getDigest());
        return null;
      }

      List<RelNode> inputs = join.getInputs();
      List<List<Integer>> keys = join.getInputKeyIndex();
      RelMetadataQuery mq = join.getCluster().getMetadataQuery();

      List<Double> rcs = Lists.newArrayList();
      for (RelNode r : inputs) {
        rcs.add(mq.getRowCount(r));
      }

      // For a hash join the prime input is never a producer.
      Set<Integer> producerBlackList = Sets.newHashSet();
      if (join instanceof OdpsPhysicalHashJoin) {
        producerBlackList.add(((OdpsPhysicalHashJoin) join).getPrimeIdx());
      }
      List<Double> ndvs = Lists.newArrayList();
      int producerIndex = -1;
      double minCost = Double.MAX_VALUE;
      // An ndv is recorded for every input, eligible or not, so ndvs.get(producerIndex) below
      // lines up with input indexes.
      for (int i = 0; i < inputs.size(); i++) {
        RelNode input = inputs.get(i);
        Double ndv = null;
        if (!keys.get(i).isEmpty()) {
          ImmutableBitSet bits = ImmutableBitSet.of(keys.get(i));
          ndv = mq.getDistinctRowCount(input, bits, null);
        }
        if (ndv == null) {
          ndv = Math.max(1.0, rcs.get(i) / 2);
        }
        ndvs.add(ndv);
        if (producerBlackList.contains(i) || !join.isProducerApplicable(i) || keys.get(i)
            .isEmpty()) {
          continue;
        }
        double cost = rcs.get(i) + 100 * ndv;
        if (minCost > cost) {
          producerIndex = i;
          minCost = cost;
        }
      }
      if (producerIndex < 0) {
        return null;
      }

      Set<Integer> applicableConsumers = join.getApplicableConsumers(producerIndex);
      // For a hash join only the prime input may consume; if the chosen producer cannot filter it,
      // the join is left unchanged.
      if (join instanceof OdpsPhysicalHashJoin) {
        int primeIdx = ((OdpsPhysicalHashJoin) join).getPrimeIdx();
        if (!applicableConsumers.contains(primeIdx)) {
          return null;
        }
        applicableConsumers = Sets.newHashSet(primeIdx);
      }
      if (applicableConsumers.isEmpty()) {
        return null;
      }

      List<Integer> consumerIndexes = Lists.newArrayList();
      int inputSize = inputs.size();
      for (int i = 0; i < inputSize; i++) {
        // The producer never filters itself, and an input without keys cannot be a consumer.
        if (i != producerIndex && !keys.get(i).isEmpty() && applicableConsumers.contains(i)) {
          consumerIndexes.add(i);
        }
      }
      if (consumerIndexes.isEmpty()) {
        return null;
      }

      List<RelNode> newInputs = Lists.newArrayList();
      OdpsPhysicalDynamicFilter producer = DynamicFilterProducer
          .create(ndvs.get(producerIndex).longValue(), keys.get(producerIndex),
              inputs.get(producerIndex), false, false, false);
      for (int i = 0; i < inputSize; i++) {
        RelNode input = inputs.get(i);
        if (consumerIndexes.contains(i)) {
          input = DynamicFilterConsumer.create(keys.get(i), input, producer, producer.getDfId(),
              false);
        }
        newInputs.add(input);
      }
      return (OdpsMultiJoin) join.copy(join.getTraitSet(), newInputs);
    }

    // Picks a producer from distinct-count estimates when allowed, otherwise from history stats of
    // a two-input join, then keeps only consumers that pass the size tests. Any failed test leaves
    // the join unchanged.
    private OdpsMultiJoin injectDfIfApplicable(
        OdpsMultiJoin join,
        OptimizerConfig config) {
      LOG.info("Enter injectDfIfApplicable() method");
      if (skip(join)) {
          LOG.info("Skip injecting df for: " + join.getDigest());
        return null;
      }

      List<RelNode> inputs = join.getInputs();
      List<List<Integer>> keys = join.getInputKeyIndex();
      RelMetadataQuery mq = join.getCluster().getMetadataQuery();

      List<Double> rcs = Lists.newArrayList();
      for (RelNode r : inputs) {
        rcs.add(mq.getRowCount(r));
      }

      double dfThreshold = config.getDynamicFilterThreshold();
      double dfNdvThreshold = config.getDynamicFilterNdvThreshold();
      double ndvRatio = config.getDynamicFilterNdvRatio();
      boolean forceDf = config.forceDynamicFilter();
      // Unless forced, at least one input must exceed the row threshold: with a threshold of 1e6
      // and inputs of 1e3 and 5e5 rows, nothing is injected.
      if (!forceDf && rcs.stream()
          .noneMatch(c -> c > dfThreshold)) {
        return null;
      }

      Set<Integer> producerBlackList = Sets.newHashSet();
      if (join instanceof OdpsPhysicalHashJoin) {
        producerBlackList.add(((OdpsPhysicalHashJoin) join).getPrimeIdx());
      }
      List<Double> ndvs = Lists.newArrayList();
      int producerIndex = -1;
      double producerNdv = Double.MAX_VALUE;
      double minCost = Double.MAX_VALUE;

      // When the ndv path is off, producerIndex stays -1 and only the history-stats path can pick
      // a producer.
      if (config.enableAutoDfByNdv()) {
        for (int i = 0; i < inputs.size(); i++) {
          RelNode input = inputs.get(i);
          Double ndv = null;
          if (!keys.get(i).isEmpty()) {
            ImmutableBitSet bits = ImmutableBitSet.of(keys.get(i));
            ndv = mq.getDistinctRowCount(input, bits, null);
          }
          if (ndv == null) {
            // A missing estimate, with inaccurate estimates disallowed, drops any producer already
            // picked and ends the scan. ndvs is then shorter than inputs, so only the
            // history-stats path can go on.
            if (!config.enableUseInaccurateNdvForAutoDf()) {
              producerIndex = -1;
              break;
            }
            ndv = Math.max(1.0, rcs.get(i) / 2);
          }
          ndvs.add(ndv);
          // Unless forced, the producer must also be small: ndv at most the ndv threshold and rows
          // at most the row threshold.
          if (producerBlackList.contains(i) || !join.isProducerApplicable(i) || keys.get(i)
              .isEmpty() || (!forceDf && (ndv > dfNdvThreshold || rcs.get(i) > dfThreshold))) {
            continue;
          }
          double cost = rcs.get(i) + 100 * ndv;
          if (minCost > cost) {
            producerIndex = i;
            minCost = cost;
            // Kept for the consumer ratio test; it stays at the maximum if the history path picks
            // the producer.
            producerNdv = ndv;
          }
        }
      }

      // Currently, it only support join type's input rel along with only two elements.
      // e.g. Select * from A Join B where A.id = B.id
      List<Double> hbsRowCounts = new ArrayList<>();
      // Tried only when the ndv path found no producer. It needs exactly two inputs and usable
      // operator stats; otherwise producerIndex stays -1 and the join is left alone.
      if (producerIndex < 0 && config.enableAutoDfByHbs()) {
        OdpsRelContext ctx = OdpsRelContext.getInstance(join.getCluster());
        if (inputs.size() == 2 && ctx.canUseOperatorStats()) {
          Double rowCountInput0 = OdpsRelMdUtils.getRowCountFromStats(inputs.get(0));
          Double rowCountInput1 = OdpsRelMdUtils.getRowCountFromStats(inputs.get(1));
          Double joinRowCount = OdpsRelMdUtils.getRowCountFromStats(join);
          // Any missing history count abandons injection entirely, after logging each missing
          // value.
          if (rowCountInput0 == null || rowCountInput1 == null || joinRowCount == null) {
            if (rowCountInput0 == null) {
              LOG.info("Input0 not have history row count value");
            }
            if (rowCountInput1 == null) {
              LOG.info("Input1 not have history row count value");
            }
            if (joinRowCount == null) {
              LOG.info("Join not have history row count value");
            }
            return null;
          }

          // Order is input 0, input 1, join, so a producer index maps straight to its row count; a
          // non-empty list also marks that the producer came from history.
          hbsRowCounts.add(rowCountInput0);
          hbsRowCounts.add(rowCountInput1);
          hbsRowCounts.add(joinRowCount);
          // The input with fewer historical rows produces; a tie picks input 0.
          producerIndex = rowCountInput0 <= rowCountInput1 ? 0 : 1;

          // The other input is not tried as a fallback; a rejected choice ends injection.
          if (producerBlackList.contains(producerIndex) || !join.isProducerApplicable(producerIndex)) {
            LOG.info(producerBlackList.contains(producerIndex) ?
                "Not support probe side as producer" :
                "Not support null generating side as producer");
            return null;
          }

          // With two inputs, 1 - producerIndex is the other side, the only candidate consumer.
          Double candidateConsumerRowCount = hbsRowCounts.get(1 - producerIndex);
          // Table A INNER JOIN Table B on A.col1 = B.col1;
          // If Table B can filter through Table A,
          // it means that Table A's row Count > Join Result's row Count
          if (joinRowCount >= candidateConsumerRowCount || ((candidateConsumerRowCount
              - joinRowCount) / candidateConsumerRowCount) < config
              .getDynamicFilterDataFilterRatio()) {
            LOG.info(
                "Hbs history stats not meet the filter ratio " + config
                    .getDynamicFilterDataFilterRatio() + ", rowCountInput0: "
                    + rowCountInput0 + ", rowCountInput1: " + rowCountInput1 + ", joinRowCount: "
                    + joinRowCount);
            return null;
          }
        }
      }

      if (producerIndex < 0) {
        return null;
      }

      // Same consumer limits as the blind path: only the prime input for a hash join, and nothing
      // if no input is applicable.
      Set<Integer> applicableConsumers = join.getApplicableConsumers(producerIndex);
      if (join instanceof OdpsPhysicalHashJoin) {
        int primeIdx = ((OdpsPhysicalHashJoin) join).getPrimeIdx();
        if (!applicableConsumers.contains(primeIdx)) {
          return null;
        }
        applicableConsumers = Sets.newHashSet(primeIdx);
      }
      if (applicableConsumers.isEmpty()) {
        return null;
      }
      // The consumers cannot be too large.

      List<Integer> consumerIndexes = Lists.newArrayList();
      int inputSize = inputs.size();
      for (int i = 0; i < inputSize; i++) {
        // Case 3 also needs the consumer's row count above the row threshold. For example,
        // consumer ndv 1e5 over producer ndv 1e3 gives 100, which passes any ndv ratio below 100.
        // The first two cases skip the ndvs lookup, which matters when ndvs is short.
        if (i != producerIndex && !keys.get(i).isEmpty() && applicableConsumers.contains(i)) {
          // Apply filter based on ndv and RowCount in three cases:
          // case 1: Force dynamic filter；
          // case 2：the producer was chosen from hbs history stats;
          // case 3: The ratio of the consumer ndv and producer ndv
          //          is greater than the configured value.
          if (forceDf || !hbsRowCounts.isEmpty() || (
              ndvs.get(i) / producerNdv > ndvRatio
                  && rcs.get(i) > dfThreshold)) {
            consumerIndexes.add(i);
          }
        }
      }
      if (consumerIndexes.isEmpty()) {
        return null;
      }

      List<RelNode> newInputs = Lists.newArrayList();
      // The size estimate is the producer's ndv on the ndv path, and its historical row count on
      // the history path.
      OdpsPhysicalDynamicFilter producer = DynamicFilterProducer
          .create(hbsRowCounts.isEmpty() ? ndvs.get(producerIndex).longValue() : hbsRowCounts.get(producerIndex).longValue(), keys.get(producerIndex),
              inputs.get(producerIndex), false, false, false);

      for (int i = 0; i < inputSize; i++) {
        RelNode input = inputs.get(i);
        if (consumerIndexes.contains(i)) {
          input = DynamicFilterConsumer.create(keys.get(i), input, producer, producer.getDfId(),
              false);
        }
        newInputs.add(input);
      }
      return (OdpsMultiJoin) join.copy(join.getTraitSet(), newInputs);
    }
  };

  /**
   * Matches any OdpsMultiJoin in the Odps convention that passes the instance's predicate,
   * whatever its inputs.
   */
  protected DynamicFilterInjectRule(
      Predicate<OdpsMultiJoin> predicate, String desc) {
    super(operandJ(OdpsMultiJoin.class, OdpsRel.CONVENTION, predicate, any()), desc);
  }

  /**
   * Only hash joins with more than two inputs are skipped, and only when their join items do not
   * chain on the same keys.
   */
  protected static boolean skip(OdpsMultiJoin join) {
    return join instanceof OdpsPhysicalHashJoin && join.getInputs().size() > 2 && containsDifferentJoinKeys(join);
  }

  /**
   * Records the left and right key-column sets of the first join item. Each later item's left set
   * must equal a set recorded earlier, or the method returns true. For example, item 0 is x = y,
   * giving {x} and {y}; item 1 with left keys {y} matches, while item 1 with left keys {z} returns
   * true.
   */
  protected static boolean containsDifferentJoinKeys(OdpsMultiJoin join) {
    BitSet firstLeftBitSet = new BitSet();
    BitSet firstRightBitSet = new BitSet();
    // Assumes at least one join item; only the input-ref indexes of the equality conditions are
    // collected.
    join.getJoinItems().get(0).getEqualExprs().forEach(exprs -> {
      int left = OdpsRexUtil.getInputRefIndex(exprs.getLeftReference());
      firstLeftBitSet.set(left);
      int right = OdpsRexUtil.getInputRefIndex(exprs.getRightReference());
      firstRightBitSet.set(right);
    });

    List<BitSet> joinKeys = Lists.newArrayList();
    // Store bitset which is the first join item and it's toggle in order to compare other join item keys.
    joinKeys.add(firstLeftBitSet);
    joinKeys.add(firstRightBitSet);

    int size = join.getJoinItems().size();
    for (int i = 1; i < size; i ++)
    {
      OdpsJoinItem joinItem = join.getJoinItems().get(i);
      BitSet otherLeftBitSet = new BitSet();
      BitSet otherRightBitSet = new BitSet();
      joinItem.getEqualExprs().forEach(exprs -> {
        int left = OdpsRexUtil.getInputRefIndex(exprs.getLeftReference());
        otherLeftBitSet.set(left);
        int right = OdpsRexUtil.getInputRefIndex(exprs.getRightReference());
        otherRightBitSet.set(right);
      });

      boolean found = false;
      for (BitSet exist : joinKeys)
      {
        if (exist.equals(otherLeftBitSet))
        {
          found = true;
          break;
        }
      }

      if (!found)
      {
        return true;
      }

      // Only the right set is added, since the left set was just matched to a set already
      // recorded.
      joinKeys.add(otherRightBitSet);
    }

    return false;
  }

  static boolean containHint(OdpsMultiJoin odpsMultiJoin) {
    return odpsMultiJoin.getContext() != null && odpsMultiJoin
        .getContext() instanceof DynamicFilterJoin.DynamicFilterContext;
  }

  /**
   * Returns the rewritten join, or null to leave the plan unchanged.
   */
  protected abstract OdpsMultiJoin transform(
      OdpsMultiJoin join);

  @Override
  public boolean matches(RelOptRuleCall call) {
    // Restricts every instance to the heuristic planner.
    return call.getPlanner() instanceof HepPlanner;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsMultiJoin multiJoin = call.rel(0);
    // Guards every instance, since AUTO's predicate does not test the flag.
    if (multiJoin.hasInsertedDf()) {
      return;
    }

    List<List<Integer>> keys = multiJoin.getInputKeyIndex();
    // No dynamic filter is tried when the first input has no join keys.
    if (keys.get(0).isEmpty()) {
      return;
    }
    OdpsMultiJoin newJoin = transform(multiJoin);
    if (newJoin != null) {
      // The flag is set before the join is registered, so this rule and its siblings leave it
      // alone afterwards.
      newJoin.setInsertedDf(true);
      call.transformTo(newJoin);
    }
  }

}
