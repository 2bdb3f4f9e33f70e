/*
 * Builds four Calcite metadata provider chains once, in a static initializer, and hands them out
 * through static accessors, so a planner can choose how statistics such as row counts, costs and
 * traits are derived. Before any chain is built, the initializer registers the Calcite and ODPS
 * relational node classes with JaninoRelMetadataProvider.DEFAULT. The simple, complete and hybird
 * chains hold the same sources in the same order and differ only in the row-count source at their
 * head. The naive chain swaps in naive variants for several kinds of metadata and leaves some
 * kinds out. Every caller shares the same four provider instances, and only the static block
 * assigns them, apart from direct writes to the package-visible COMPLETE field.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalSortExchange;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalTableSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalUserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalSort;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableFunctionScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalValues;
import com.aliyun.odps.lot.cbo.rel.metadata.complete.OdpsCompleteRelMdRowCount;
import com.aliyun.odps.lot.cbo.rel.metadata.hbo.OdpsHBORelMdRowCount;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdConfidence;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdCumulativeCost;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdDistinctRowCount;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdParallelism;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdPulledUpTraits;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdRowCount;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdSelectivity;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdSize;
import com.aliyun.odps.lot.cbo.rel.metadata.naive.OdpsNaiveRelMdTopKValues;
import com.aliyun.odps.lot.cbo.rel.metadata.simple.OdpsSimpleRelMdRowCount;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.LogicalUserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaCollector;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.plan.volcano.AbstractConverter;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.AbstractRelNode;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.convert.ConverterImpl;
import org.apache.calcite.rel.logical.LogicalAggregate;
import org.apache.calcite.rel.logical.LogicalCalc;
import org.apache.calcite.rel.logical.LogicalCorrelate;
import org.apache.calcite.rel.logical.LogicalExchange;
import org.apache.calcite.rel.logical.LogicalFilter;
import org.apache.calcite.rel.logical.LogicalIntersect;
import org.apache.calcite.rel.logical.LogicalMinus;
import org.apache.calcite.rel.logical.LogicalProject;
import org.apache.calcite.rel.logical.LogicalSort;
import org.apache.calcite.rel.logical.LogicalTableFunctionScan;
import org.apache.calcite.rel.logical.LogicalTableModify;
import org.apache.calcite.rel.logical.LogicalTableScan;
import org.apache.calcite.rel.logical.LogicalUnion;
import org.apache.calcite.rel.logical.LogicalValues;
import org.apache.calcite.rel.logical.LogicalWindow;
import org.apache.calcite.rel.metadata.ChainedRelMetadataProvider;
import org.apache.calcite.rel.metadata.JaninoRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdAllPredicates;
import org.apache.calcite.rel.metadata.RelMdCollation;
import org.apache.calcite.rel.metadata.RelMdColumnOrigins;
import org.apache.calcite.rel.metadata.RelMdExplainVisibility;
import org.apache.calcite.rel.metadata.RelMdExpressionLineage;
import org.apache.calcite.rel.metadata.RelMdNodeTypes;
import org.apache.calcite.rel.metadata.RelMdPopulationSize;
import org.apache.calcite.rel.metadata.RelMdUniqueKeys;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.stream.LogicalChi;
import org.apache.calcite.rel.stream.LogicalDelta;

/**
 * Holds no instance state; every member is static. The JVM runs the static block once, on first
 * use of any accessor or of COMPLETE, so all four chains exist before any accessor can return. If
 * that block throws, the class fails to initialize and every later use of it fails too.
 */
public class OdpsRelMetadataProviderFactory {

  /**
   * Naive chain, assigned once in the static block and returned by naive().
   */
  private static RelMetadataProvider NAIVE;
  /**
   * Chain with OdpsSimpleRelMdRowCount at its head, assigned once in the static block and returned
   * by simple().
   */
  private static RelMetadataProvider SIMPLE;
  /**
   * Chain with OdpsCompleteRelMdRowCount at its head, returned by complete(). Unlike the other
   * three fields it has package visibility, so code in this package can read or reassign it
   * directly, and any such write changes what complete() returns for every caller.
   */
  static RelMetadataProvider COMPLETE;
  /**
   * Chain with OdpsHBORelMdRowCount at its head, assigned once in the static block and returned by
   * hybird().
   */
  private static RelMetadataProvider HYBIRD;


  static {
    // Registers every listed node class, both stock Calcite nodes and the ODPS logical and
    // physical ones, with the process-wide Janino provider. The handler code that provider
    // generates then covers these types up front, instead of being regenerated when a new node
    // class is first seen. This step runs before the chains are built. A new node class that needs
    // metadata is best added to this list as well.
    JaninoRelMetadataProvider.DEFAULT.register(Arrays.asList(
        RelNode.class, AbstractRelNode.class, RelSubset.class, HepRelVertex.class,
        ConverterImpl.class, AbstractConverter.class,
        LogicalAggregate.class, LogicalCalc.class, LogicalCorrelate.class,
        LogicalExchange.class, LogicalFilter.class, LogicalIntersect.class,
        LogicalMinus.class, LogicalProject.class, LogicalSort.class,
        LogicalTableFunctionScan.class, LogicalTableModify.class,
        LogicalTableScan.class, LogicalUnion.class, LogicalValues.class,
        LogicalWindow.class, LogicalChi.class, LogicalDelta.class,
        LogicalAdhocSink.class, LogicalMapJoin.class,
        LogicalOdpsSemiJoin.class, LogicalSortExchange.class, LogicalTableSink.class,
        LogicalUserDefinedJoin.class, OdpsLogicalAggregate.class, OdpsLogicalJoin.class,
        OdpsLogicalFilter.class, OdpsLogicalProject.class, OdpsLogicalTableScan.class,
        OdpsLogicalTableFunctionScan.class, LogicalUserDefinedMultiJoin.class,
        OdpsMultiMapJoin.class, OdpsPhysicalAdhocSink.class, OdpsPhysicalConditionalMapJoin.class,
        OdpsPhysicalFilter.class, OdpsPhysicalHashAggregate.class, OdpsPhysicalHashJoin.class,
        OdpsPhysicalLocalTableScan.class, OdpsPhysicalMergeJoin.class,
        OdpsPhysicalMetaCollector.class, OdpsPhysicalMetaSink.class, OdpsPhysicalProject.class,
        OdpsPhysicalSort.class, OdpsPhysicalSortedAggregate.class, OdpsPhysicalStreamlineRead.class,
        OdpsPhysicalStreamlineWrite.class, OdpsPhysicalTableScan.class,
        OdpsPhysicalTableScanFunctionScan.class, OdpsPhysicalTableSink.class,
        OdpsPhysicalUnion.class, OdpsPhysicalUserDefinedHashJoin.class,
        OdpsPhysicalUserDefinedMergeJoin.class, OdpsPhysicalValues.class, OdpsPhysicalWindow.class,
        DynamicFilterConsumer.class, DynamicFilterProducer.class, OdpsLogicalSort.class,
        OdpsPhysicalBufferOperator.class, OdpsPhysicalVirtualNode.class,
        OdpsLogicalValues.class, MultiJoin.class, AbstractAggregate.class
    ));

    // Naive chain: it starts with OdpsNaiveRelMdRowCount and uses naive sources for distinct row
    // count, size, selectivity, cumulative cost, parallelism, pulled-up traits and confidence.
    // Unlike the other three chains, it has a cumulative-cost source. It has no CPU, memory,
    // percentage-of-original-rows, column-boundary or column-origin source. It lists both
    // OdpsRelMdTopKValues and OdpsNaiveRelMdTopKValues, with the former earlier. The chained
    // provider keeps this list order, so moving entries can change which source answers when two
    // can serve the same node.
    NAIVE = ChainedRelMetadataProvider.of(
        ImmutableList.of(OdpsNaiveRelMdRowCount.SOURCE,
            OdpsRelMdMaxRowCount.SOURCE,
            OdpsNaiveRelMdDistinctRowCount.SOURCE, OdpsNaiveRelMdSize.SOURCE,
            OdpsNaiveRelMdSelectivity.SOURCE, OdpsRelMdPredicates.SOURCE,
            OdpsRelMdColumnUniqueness.SOURCE, OdpsNaiveRelMdCumulativeCost.SOURCE,
            OdpsNaiveRelMdParallelism.SOURCE,
            OdpsRelMdNonCumulativeCost.SOURCE, RelMdExplainVisibility.SOURCE,
            RelMdCollation.SOURCE, OdpsRelMdDistribution.SOURCE,
            OdpsRelMdTopKValues.SOURCE, RelMdPopulationSize.SOURCE,
            OdpsNaiveRelMdPulledUpTraits.SOURCE, OdpsRelMdRangeTrait.SOURCE,
            RelMdUniqueKeys.SOURCE, OdpsNaiveRelMdTopKValues.SOURCE,
            OdpsNaiveRelMdConfidence.SOURCE, OdpsRelMdTableReferenceColumns.SOURCE,
            OdpsRelMdConfidenceRowCount.SOURCE, OdpsRelMdSingleWorkerMaxRowCount.SOURCE,
            OdpsRelMdNullables.SOURCE, OdpsRelMdNestedColumnPruneInfo.SOURCE,
            RelMdNodeTypes.SOURCE, OdpsRelMdTableReferences.SOURCE,
            RelMdAllPredicates.SOURCE, RelMdExpressionLineage.SOURCE, OdpsRelMdSignatures.SOURCE,
            OdpsRelMdHbsRowCountDeduce.SOURCE, OdpsRelMdExpressionLineage.SOURCE,
            OdpsRelMdNodeTypes.SOURCE, OdpsRelMdAllPredicates.SOURCE,
            OdpsRelMdDictionaryEncodeInfo.SOURCE, OdpsRelMdDistributionOrigin.SOURCE));

    // Simple chain, headed by OdpsSimpleRelMdRowCount. Every entry after the first matches the
    // complete and hybird chains, in the same order. From OdpsRelMdTableReferenceColumns to the
    // end, the list also matches the naive chain. A new kind of metadata therefore usually has to
    // be added to all four lists; otherwise a query for it behaves differently depending on which
    // accessor the planner used.
    SIMPLE = ChainedRelMetadataProvider.of(
        ImmutableList.of(OdpsSimpleRelMdRowCount.SOURCE,
            OdpsRelMdNonCumulativeCost.SOURCE,
            OdpsRelMdMaxRowCount.SOURCE,
            OdpsRelMdCPU.SOURCE,
            OdpsRelMdMemory.SOURCE,
            OdpsRelMdSelectivity.SOURCE,
            OdpsRelMdPercentageOriginalRows.SOURCE,
            OdpsRelMdDistinctRowCount.SOURCE,
            RelMdCollation.SOURCE,
            RelMdExplainVisibility.SOURCE,
            OdpsRelMdColumnBoundary.SOURCE,
            OdpsRelMdParallelism.SOURCE,
            OdpsRelMdPredicates.SOURCE,
            RelMdColumnOrigins.SOURCE,
            OdpsRelMdColumnUniqueness.SOURCE,
            OdpsRelMdDistribution.SOURCE,
            OdpsRelMdSize.SOURCE,
            OdpsRelMdTopKValues.SOURCE,
            RelMdPopulationSize.SOURCE,
            OdpsRelMdPulledUpTraits.SOURCE,
            OdpsRelMdRangeTrait.SOURCE,
            RelMdUniqueKeys.SOURCE,
            OdpsRelMdConfidence.SOURCE, OdpsRelMdTableReferenceColumns.SOURCE,
            OdpsRelMdConfidenceRowCount.SOURCE, OdpsRelMdSingleWorkerMaxRowCount.SOURCE,
            OdpsRelMdNullables.SOURCE, OdpsRelMdNestedColumnPruneInfo.SOURCE,
            RelMdNodeTypes.SOURCE, OdpsRelMdTableReferences.SOURCE,
            RelMdAllPredicates.SOURCE, RelMdExpressionLineage.SOURCE, OdpsRelMdSignatures.SOURCE,
            OdpsRelMdHbsRowCountDeduce.SOURCE, OdpsRelMdExpressionLineage.SOURCE,
            OdpsRelMdNodeTypes.SOURCE, OdpsRelMdAllPredicates.SOURCE,
            OdpsRelMdDictionaryEncodeInfo.SOURCE, OdpsRelMdDistributionOrigin.SOURCE));

    // Complete chain, identical to the simple chain except that OdpsCompleteRelMdRowCount replaces
    // OdpsSimpleRelMdRowCount at the head. Switching a planner from simple() to complete() changes
    // only where row counts come from. All other sources, including cost, selectivity and distinct
    // row count, stay the same.
    COMPLETE = ChainedRelMetadataProvider.of(
        ImmutableList.of(OdpsCompleteRelMdRowCount.SOURCE,
            OdpsRelMdNonCumulativeCost.SOURCE,
            OdpsRelMdMaxRowCount.SOURCE,
            OdpsRelMdCPU.SOURCE,
            OdpsRelMdMemory.SOURCE,
            OdpsRelMdSelectivity.SOURCE,
            OdpsRelMdPercentageOriginalRows.SOURCE,
            OdpsRelMdDistinctRowCount.SOURCE,
            RelMdCollation.SOURCE,
            RelMdExplainVisibility.SOURCE,
            OdpsRelMdColumnBoundary.SOURCE,
            OdpsRelMdParallelism.SOURCE,
            OdpsRelMdPredicates.SOURCE,
            RelMdColumnOrigins.SOURCE,
            OdpsRelMdColumnUniqueness.SOURCE,
            OdpsRelMdDistribution.SOURCE,
            OdpsRelMdSize.SOURCE,
            OdpsRelMdTopKValues.SOURCE,
            RelMdPopulationSize.SOURCE,
            OdpsRelMdPulledUpTraits.SOURCE,
            OdpsRelMdRangeTrait.SOURCE,
            RelMdUniqueKeys.SOURCE,
            OdpsRelMdConfidence.SOURCE, OdpsRelMdTableReferenceColumns.SOURCE,
            OdpsRelMdConfidenceRowCount.SOURCE, OdpsRelMdSingleWorkerMaxRowCount.SOURCE,
            OdpsRelMdNullables.SOURCE, OdpsRelMdNestedColumnPruneInfo.SOURCE,
            RelMdNodeTypes.SOURCE, OdpsRelMdTableReferences.SOURCE,
            RelMdAllPredicates.SOURCE,
            RelMdExpressionLineage.SOURCE, OdpsRelMdSignatures.SOURCE,
            OdpsRelMdHbsRowCountDeduce.SOURCE, OdpsRelMdExpressionLineage.SOURCE,
            OdpsRelMdNodeTypes.SOURCE, OdpsRelMdAllPredicates.SOURCE,
            OdpsRelMdDictionaryEncodeInfo.SOURCE, OdpsRelMdDistributionOrigin.SOURCE));

    // Hybird chain, identical to the simple and complete chains except for OdpsHBORelMdRowCount at
    // the head. Like those two, it still carries OdpsRelMdHbsRowCountDeduce near its end, so both
    // that source and the head row-count source are part of this chain.
    HYBIRD = ChainedRelMetadataProvider.of(
        ImmutableList.of(OdpsHBORelMdRowCount.SOURCE,
            OdpsRelMdNonCumulativeCost.SOURCE,
            OdpsRelMdMaxRowCount.SOURCE,
            OdpsRelMdCPU.SOURCE,
            OdpsRelMdMemory.SOURCE,
            OdpsRelMdSelectivity.SOURCE,
            OdpsRelMdPercentageOriginalRows.SOURCE,
            OdpsRelMdDistinctRowCount.SOURCE,
            RelMdCollation.SOURCE,
            RelMdExplainVisibility.SOURCE,
            OdpsRelMdColumnBoundary.SOURCE,
            OdpsRelMdParallelism.SOURCE,
            OdpsRelMdPredicates.SOURCE,
            RelMdColumnOrigins.SOURCE,
            OdpsRelMdColumnUniqueness.SOURCE,
            OdpsRelMdDistribution.SOURCE,
            OdpsRelMdSize.SOURCE,
            OdpsRelMdTopKValues.SOURCE,
            RelMdPopulationSize.SOURCE,
            OdpsRelMdPulledUpTraits.SOURCE,
            OdpsRelMdRangeTrait.SOURCE,
            RelMdUniqueKeys.SOURCE,
            OdpsRelMdConfidence.SOURCE, OdpsRelMdTableReferenceColumns.SOURCE,
            OdpsRelMdConfidenceRowCount.SOURCE, OdpsRelMdSingleWorkerMaxRowCount.SOURCE,
            OdpsRelMdNullables.SOURCE, OdpsRelMdNestedColumnPruneInfo.SOURCE,
            RelMdNodeTypes.SOURCE, OdpsRelMdTableReferences.SOURCE,
            RelMdAllPredicates.SOURCE,
            RelMdExpressionLineage.SOURCE, OdpsRelMdSignatures.SOURCE,
            OdpsRelMdHbsRowCountDeduce.SOURCE, OdpsRelMdExpressionLineage.SOURCE,
            OdpsRelMdNodeTypes.SOURCE, OdpsRelMdAllPredicates.SOURCE,
            OdpsRelMdDictionaryEncodeInfo.SOURCE, OdpsRelMdDistributionOrigin.SOURCE));
  }

  /**
   * Returns the shared complete chain rather than a new provider. It is non-null once class
   * initialization has finished, unless code in this package has assigned COMPLETE since then.
   */
  public static RelMetadataProvider complete() {
    return COMPLETE;
  }

  /**
   * Returns the shared simple chain built in the static block. Each call yields the same object,
   * so state kept inside the provider is seen by every caller.
   */
  public static RelMetadataProvider simple() {
    return SIMPLE;
  }

  /**
   * Returns the shared naive chain built in the static block. Each call yields the same object.
   * Metadata kinds this chain lacks, such as CPU or memory, have no dedicated source here.
   */
  public static RelMetadataProvider naive() {
    return NAIVE;
  }

  /**
   * Returns the shared hybird chain built in the static block. Each call yields the same object,
   * whose row counts come from OdpsHBORelMdRowCount.
   */
  public static RelMetadataProvider hybird() {
    return HYBIRD;
  }
}
