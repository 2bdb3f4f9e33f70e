/*
 * Extends Calcite's relational metadata query with extra kinds of metadata. Each kind is served by
 * its own handler field. Every public accessor calls its handler. When the handler throws
 * NoHandler for the node's class, the accessor stores a handler revised for that class and tries
 * again, so the handlers widen as new node classes are seen. The signature accessors also resolve
 * a node to its planner subset or its wrapped rel, and they record an accepted signature on both
 * the shared context and the subset.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.calcite.RelSubsetSignatures;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.OperatorStatsPlan;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.rules.encoding.DictionaryEncodeInfo;
import com.aliyun.odps.lot.cbo.rules.encoding.RelDistributionOrigin;

import java.util.Iterator;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.JaninoRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

/**
 * Every accessor below repeats the same call, catch and revise loop, which is the duplication this
 * annotation silences.
 */
@SuppressWarnings("Duplicates")
public class OdpsRelMetadataQuery extends RelMetadataQuery {
  /**
   * Each handler field holds the current dispatcher for one metadata kind. The field is replaced
   * whenever revise widens it, so later calls on this query object reuse the wider dispatcher.
   */
  private OdpsMetadata.ColumnBoundary.Handler columnRangeHandler;
  private OdpsMetadata.CPU.Handler cpuHandler;
  private OdpsMetadata.Memory.Handler memoryHandler;
  private OdpsMetadata.TopKValues.Handler topKHandler;
  private OdpsMetadata.PulledUpTraits.Handler pudHandler;
  private OdpsMetadata.Confidence.Handler confidenceHandler;
  private OdpsMetadata.TableReferenceColumns.Handler referenceColumnsHandler;
  private OdpsMetadata.ConfidenceRowCount.Handler confidenceRowCountHandler;

  /**
   * The second group of handlers works the same way as the first: each field is reassigned in
   * place by its own accessor.
   */
  private OdpsMetadata.RangeTrait.Handler rangeTraitHandler;
  private OdpsMetadata.SingleWorkerMaxRowCount.Handler singleWorkerMaxRowCount;
  private OdpsMetadata.Nullables.Handler nullableHandler;
  private OdpsMetadata.NestedColumnPruneInfo.Handler nestedColumnPruneInfoHandler;
  private OdpsMetadata.Signatures.Handler signatureHandler;
  private OdpsMetadata.HbsRowCountDeduce.Handler hbsRowCountDeduceHandler;
  private OdpsMetadata.DictionaryInfo.Handler dictionaryInfoHandler;
  private OdpsMetadata.DistributionOrigin.Handler distributionOriginHandler;

  /**
   * Seeds every handler with initialHandler. A seed that has no case for a node class is revised
   * on that class's first lookup, not here.
   */
  public OdpsRelMetadataQuery() {
    this.columnRangeHandler = initialHandler(OdpsMetadata.ColumnBoundary.Handler.class);
    this.cpuHandler = initialHandler(OdpsMetadata.CPU.Handler.class);
    this.memoryHandler = initialHandler(OdpsMetadata.Memory.Handler.class);
    this.topKHandler = initialHandler(OdpsMetadata.TopKValues.Handler.class);
    this.pudHandler = initialHandler(OdpsMetadata.PulledUpTraits.Handler.class);
    this.confidenceHandler = initialHandler(OdpsMetadata.Confidence.Handler.class);
    this.referenceColumnsHandler = initialHandler(OdpsMetadata.TableReferenceColumns.Handler.class);
    this.confidenceRowCountHandler =
        initialHandler(OdpsMetadata.ConfidenceRowCount.Handler.class);
    this.rangeTraitHandler = initialHandler(OdpsMetadata.RangeTrait.Handler.class);
    this.singleWorkerMaxRowCount =
        initialHandler(OdpsMetadata.SingleWorkerMaxRowCount.Handler.class);
    this.nullableHandler = initialHandler(OdpsMetadata.Nullables.Handler.class);
    this.nestedColumnPruneInfoHandler =
        initialHandler(OdpsMetadata.NestedColumnPruneInfo.Handler.class);
    this.signatureHandler = initialHandler(OdpsMetadata.Signatures.Handler.class);
    this.hbsRowCountDeduceHandler =
        initialHandler(OdpsMetadata.HbsRowCountDeduce.Handler.class);
    this.dictionaryInfoHandler = initialHandler(OdpsMetadata.DictionaryInfo.Handler.class);
    this.distributionOriginHandler =
        initialHandler(OdpsMetadata.DistributionOrigin.Handler.class);
  }

  /**
   * Takes no context, so it always returns the plain query and never the operator-stats subclass.
   */
  public static OdpsRelMetadataQuery instance() {
    return instance(null);
  }

  /**
   * The HBS subclass is chosen only when a context is given and it reports that operator stats can
   * be used. A null context, or one that refuses, gives the plain query.
   */
  public static OdpsRelMetadataQuery instance(OdpsRelContext ctx) {
    if (ctx != null && ctx.canUseOperatorStats()) {
      return new OdpsHbsRelMetadataQuery();
    }
    return new OdpsRelMetadataQuery();
  }

  /**
   * The loop ends only by returning a value or by an exception other than NoHandler. Each
   * NoHandler swaps in a handler that covers e.relClass and retries the same call with the same
   * groupKey.
   */
  public List<Pair<List<Object>, Double>> getTopKValue(final RelNode rel, ImmutableBitSet groupKey) {
    for (; ; ) {
      try {
        return topKHandler.getTopKValues(rel, this, groupKey);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        topKHandler = (OdpsMetadata.TopKValues.Handler) revise(e.relClass, OdpsMetadata.TopKValues.DEF);
      }
    }
  }

  /**
   * The index is passed unchanged to the handler, which resolves it against the rel's columns.
   */
  public Boundary getColumnBoundary(RelNode rel, int index) {
    for (; ; ) {
      try {
        return columnRangeHandler.getColumnBoundary(rel, this, index);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        columnRangeHandler = (OdpsMetadata.ColumnBoundary.Handler) revise(e.relClass, OdpsMetadata.ColumnBoundary.DEF);
      }
    }
  }

  /**
   * Both CPU accessors share cpuHandler. A revise triggered by either one also serves the other.
   */
  public Double averageRowCpuCycles(RelNode rel) {
    for (; ; ) {
      try {
        return cpuHandler.averageRowCpuCycles(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        cpuHandler = (OdpsMetadata.CPU.Handler) revise(e.relClass, OdpsMetadata.CPU.DEF);
      }
    }
  }

  /**
   * Uses the same retry loop as averageRowCpuCycles, through the shared cpuHandler.
   */
  public Double cumulativeAverageRowCpuCycles(RelNode rel) {
    for (; ; ) {
      try {
        return cpuHandler.cumulativeAverageRowCpuCycles(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        cpuHandler = (OdpsMetadata.CPU.Handler) revise(e.relClass, OdpsMetadata.CPU.DEF);
      }
    }
  }

  public RelColumnOrigin getNestedColumnPruneInfo(RelNode rel, int index) {
    for (; ; ) {
      try {
        return nestedColumnPruneInfoHandler.getNestedColumnPruneInfo(rel, this, index);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        nestedColumnPruneInfoHandler = (OdpsMetadata.NestedColumnPruneInfo.Handler) revise(e.relClass, OdpsMetadata.NestedColumnPruneInfo.DEF);
      }
    }
  }

  /**
   * Overrides the base query's memory method so that it dispatches through the metadata handler
   * defined alongside this query.
   */
  @Override
  public Double memory(RelNode rel) {
    for (; ; ) {
      try {
        return memoryHandler.memory(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        memoryHandler = (OdpsMetadata.Memory.Handler) revise(e.relClass, OdpsMetadata.Memory.DEF);
      }
    }
  }

  /**
   * Shares memoryHandler with memory, so a revise from either method covers both.
   */
  @Override
  public Double cumulativeMemoryWithinPhase(RelNode rel) {
    for (; ; ) {
      try {
        return memoryHandler.cumulativeMemoryWithinPhase(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        memoryHandler = (OdpsMetadata.Memory.Handler) revise(e.relClass, OdpsMetadata.Memory.DEF);
      }
    }
  }

  /**
   * Returns the trait sets the handler computes for the rel. Any empty or null result comes
   * straight from the handler.
   */
  public List<RelTraitSet> pulledUpTraits(RelNode rel) {
    for (; ; ) {
      try {
        return pudHandler.traits(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        pudHandler = (OdpsMetadata.PulledUpTraits.Handler) revise(e.relClass, OdpsMetadata.PulledUpTraits.DEF);
      }
    }
  }

  public Double getConfidence(RelNode rel) {
    for (; ; ) {
      try {
        return confidenceHandler.confidence(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        confidenceHandler = (OdpsMetadata.Confidence.Handler) revise(e.relClass, OdpsMetadata.Confidence.DEF);
      }
    }
  }

  /**
   * Returns nothing. The handler acts through side effects for the given column set, and the
   * explicit return leaves the retry loop after success.
   */
  public void tableReferenceColumns(final RelNode rel, ImmutableBitSet columns) {
    for (; ; ) {
      try {
        referenceColumnsHandler.reference(rel, this, columns);
        return;
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        referenceColumnsHandler = (OdpsMetadata.TableReferenceColumns.Handler) revise(e.relClass, OdpsMetadata.TableReferenceColumns.DEF);
      }
    }
  }

  public Double getConfidenceRowCount(final RelNode rel) {
    for (; ; ) {
      try {
        return confidenceRowCountHandler.confidenceRowCount(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        confidenceRowCountHandler = (OdpsMetadata.ConfidenceRowCount.Handler) revise(e.relClass, OdpsMetadata.ConfidenceRowCount.DEF);
      }
    }
  }

  public RelTraitSet deriveRangeTrait(RelNode rel, RelTraitSet pred) {
    for (; ; ) {
      try {
        return rangeTraitHandler.derive(rel, this, pred);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        rangeTraitHandler = (OdpsMetadata.RangeTrait.Handler) revise(e.relClass, OdpsMetadata.RangeTrait.DEF);
      }
    }
  }

  /**
   * Delegates with an empty group set, so no grouping columns are passed to the handler.
   */
  public Double getMaxRowCountForSingleWorker(RelNode rel) {
    return getMaxRowCountForSingleWorker(rel, ImmutableBitSet.of());
  }

  public Double getMaxRowCountForSingleWorker(RelNode rel, ImmutableBitSet groupSet) {
    for (; ; ) {
      try {
        return singleWorkerMaxRowCount.getMaxRowCountForSingleWorker(rel, this, groupSet);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        singleWorkerMaxRowCount =
            (OdpsMetadata.SingleWorkerMaxRowCount.Handler) revise(e.relClass, OdpsMetadata.SingleWorkerMaxRowCount.DEF);
      }
    }
  }

  public ImmutableBitSet notNullableFields(RelNode rel) {
    for (; ; ) {
      try {
        return nullableHandler.notNullableFields(rel, this);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        nullableHandler = (OdpsMetadata.Nullables.Handler) revise(e.relClass, OdpsMetadata.Nullables.DEF);
      }
    }
  }

  /**
   * The handler reports success as a boolean. Any deduced details go through the info object
   * passed in.
   */
  public boolean getRelNodeHbsRowCountDeduce(RelNode rel, HbsRowCountDeduceInfo info) {
    for (; ; ) {
      try {
        return hbsRowCountDeduceHandler.getRelNodeHbsRowCountDeduce(rel, this, info);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        hbsRowCountDeduceHandler = (OdpsMetadata.HbsRowCountDeduce.Handler) revise(e.relClass, OdpsMetadata.HbsRowCountDeduce.DEF);
      }
    }
  }

  /**
   * Resolution order: a RelSubset goes straight to the handler. Next, a node registered in a
   * Volcano planner is replaced by its subset. Next, a HEP vertex is unwrapped to its current rel.
   * Anything else goes to the internal lookup. The HEP and fallback paths have their own retry
   * loop inside getRelNodeSignaturesInternal.
   */
  public String getRelNodeSignatures(final RelNode node, boolean tryConverter) {
    for (; ; ) {
      try {
        if (node instanceof RelSubset) {
          return signatureHandler.getRelNodeSignatures(node, this, tryConverter);
        }

        if (node.getCluster().getPlanner() instanceof VolcanoPlanner) {
          VolcanoPlanner planner = (VolcanoPlanner) node.getCluster().getPlanner();
          if (planner != null && planner.getSubset(node) != null) {
            return signatureHandler.getRelNodeSignatures(planner.getSubset(node), this, tryConverter);
          }
        }

        if (node instanceof HepRelVertex) {
          return getRelNodeSignaturesInternal(((HepRelVertex) node).getCurrentRel(), tryConverter);
        }

        return getRelNodeSignaturesInternal(node, tryConverter);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        signatureHandler = (OdpsMetadata.Signatures.Handler) revise(e.relClass, OdpsMetadata.Signatures.DEF);
      }
    }
  }

  /**
   * Checks caches before computing. It first tries the signature stored on the context for this
   * node. Then, if tryConverter is set and the node is in a Volcano subset, it tries the signature
   * stored on that subset and copies it to the node. Only then does it ask the handler.
   */
  public String getRelNodeSignaturesInternal(final RelNode node, boolean tryConverter) {
    for (; ; ) {
      try {
        OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(node.getCluster());
        String retSignature = odpsRelContext.getRelNodeSignature(node);
        if (retSignature != null) {
          return retSignature;
        }

        if (tryConverter && node.getCluster().getPlanner() instanceof VolcanoPlanner) {
          VolcanoPlanner planner = (VolcanoPlanner) node.getCluster().getPlanner();
          if (planner != null && planner.getSubset(node) != null) {
            RelSubset subset = planner.getSubset(node);
            retSignature = RelSubsetSignatures.get(subset);
            if (retSignature != null) {
              odpsRelContext.putRelNode2Signature(node, retSignature);
              return retSignature;
            }
          }
        }

        retSignature = signatureHandler.getRelNodeSignatures(node, this, tryConverter);
        if (retSignature == null) {
          return null;
        }
        // Without tryConverter the raw handler signature is returned and nothing is cached.
        if (!tryConverter) {
          return retSignature;
        }

        // The MD5 string of the signature is the key for the operator-stats lookup. The raw
        // signature, not the hash, is what gets stored on the subset and the context.
        String signature = null;
        try {
          signature = OdpsRelMdUtils.genMD5Str(retSignature);
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
        // With tryConverter set, a node outside a Volcano planner, or one with no subset, yields
        // null even though a signature was computed.
        if (!(node.getCluster().getPlanner() instanceof VolcanoPlanner)) {
          return null;
        }
        VolcanoPlanner planner = (VolcanoPlanner) node.getCluster().getPlanner();
        if (planner == null || planner.getSubset(node) == null) {
          return null;
        }
        RelSubset subset = planner.getSubset(node);
        OperatorStatsPlan op = odpsRelContext.getOperatorStatsPlan();
        // Accepts the signature when the stats plan holds information under its hash. It is then
        // recorded on the subset and on the node so that later lookups hit the caches above.
        if (op != null && op.getOperatorStatsInfo(signature) != null) {
          RelSubsetSignatures.set(subset, retSignature);
          odpsRelContext.putRelNode2Signature(node, retSignature);
          return retSignature;
        }

        // Without stats for the hash, the signature is kept only if some rel in the same subset
        // can deduce its row count. Otherwise null is returned and nothing is cached.
        if (!anySetNodesCanDeduce(odpsRelContext, subset.getRels().iterator())) {
          return null;
        }
        RelSubsetSignatures.set(subset, retSignature);
        odpsRelContext.putRelNode2Signature(node, retSignature);
        return retSignature;
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        signatureHandler = (OdpsMetadata.Signatures.Handler) revise(e.relClass, OdpsMetadata.Signatures.DEF);
      }
    }
  }

  /**
   * Stops at the first rel the context says can deduce a row count. An empty iterator returns
   * false.
   */
  private boolean anySetNodesCanDeduce(OdpsRelContext odpsRelContext, Iterator<RelNode> iterator) {
    while (iterator.hasNext()) {
      RelNode setNode = iterator.next();
      if (odpsRelContext.relNodeCanDeduceRowCount(setNode)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Covers every output field. For example, a rel with 3 fields gets the range {0, 1, 2}.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(RelNode rel) {
    ImmutableBitSet range = ImmutableBitSet.range(0, rel.getRowType().getFieldCount());
    return getDictionaryEncodeInfo(rel, range);
  }

  /**
   * The range picks which output columns the handler should describe.
   */
  public DictionaryEncodeInfo getDictionaryEncodeInfo(RelNode rel, ImmutableBitSet range) {
    for (; ; ) {
      try {
        return dictionaryInfoHandler.getDictionaryEncodeInfo(rel, this, range);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        dictionaryInfoHandler = (OdpsMetadata.DictionaryInfo.Handler) revise(e.relClass, OdpsMetadata.DictionaryInfo.DEF);
      }
    }
  }

  /**
   * Uses the same revise-and-retry loop. The range selects the columns whose distribution origin
   * the handler reports.
   */
  public RelDistributionOrigin distributionOrigin(RelNode rel, ImmutableBitSet range) {
    for (; ; ) {
      try {
        return distributionOriginHandler.distributionOrigin(rel, this, range);
      } catch (JaninoRelMetadataProvider.NoHandler e) {
        distributionOriginHandler = (OdpsMetadata.DistributionOrigin.Handler) revise(e.relClass, OdpsMetadata.DistributionOrigin.DEF);
      }
    }
  }
}
