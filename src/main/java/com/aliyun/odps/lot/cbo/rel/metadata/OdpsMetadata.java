/*
 * Declares a family of custom metadata kinds (cost, statistics, trait and encoding facts) that the
 * optimizer can request for a relational node. Each nested interface follows one pattern. A
 * Metadata view has methods called on a node already bound to a query. A Handler has methods that
 * receive the node and the RelMetadataQuery explicitly, followed by the same arguments. A DEF
 * constant ties the two together through reflection. A provider registers handlers against DEF,
 * and a metadata query dispatches each request to the handler method found by name and parameter
 * types. The enclosing abstract class has no members of its own and only groups these definitions.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.rules.encoding.DictionaryEncodeInfo;
import com.aliyun.odps.lot.cbo.rules.encoding.RelDistributionOrigin;

import java.util.List;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.Metadata;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

/**
 * containers for odps-derived rel metadata definitions.
 */
public abstract class OdpsMetadata {

  /**
   * Per-column value boundary, keyed by an output column index of the node. The selectivity
   * estimator in this package reads it through OdpsRelMetadataQuery for range predicates and
   * treats a null result or Boundary.INFINITY_BOUNDARY as unknown.
   */
  public interface ColumnBoundary extends Metadata {
    /**
     * Types.lookupMethod finds the method by its exact name and parameter classes, so the string
     * and Integer.class must track the declaration below. Renaming the method or changing the
     * parameter to int would stop it from resolving when the interface is initialised.
     */
    MetadataDef<ColumnBoundary> DEF = MetadataDef.of(
        ColumnBoundary.class, ColumnBoundary.Handler.class,
        Types.lookupMethod(ColumnBoundary.class, "getColumnBoundary", Integer.class));

    Boundary getColumnBoundary(Integer column);

    interface Handler extends MetadataHandler<ColumnBoundary> {
      /**
       * Handler methods keep the Metadata method name and take the node and the query as leading
       * parameters before the original ones. MetadataDef pairs the view and the handler on that
       * shape, so both must change together.
       */
      Boundary getColumnBoundary(RelNode r, RelMetadataQuery mq, Integer column);
    }
  }

  /**
   * Takes a column set as a bit set and returns pairs of a value list and a Double for that set.
   */
  public interface TopKValues extends Metadata {
    MetadataDef<TopKValues> DEF = MetadataDef.of(
        TopKValues.class, TopKValues.Handler.class,
        Types.lookupMethod(TopKValues.class, "getTopKValues", ImmutableBitSet.class));

    /**
     * The bit set passed here is forwarded unchanged as the third handler argument.
     */
    List<Pair<List<Object>, Double>> getTopKValues(ImmutableBitSet s);

    interface Handler extends MetadataHandler<TopKValues> {
      List<Pair<List<Object>, Double>> getTopKValues(RelNode r, RelMetadataQuery mq,
          ImmutableBitSet s);
    }
  }

  public interface Memory extends Metadata {
    /**
     * DEF names two methods, so a Memory handler has to implement both, each with the same name
     * and the node and query prepended.
     */
    MetadataDef<Memory> DEF = MetadataDef.of(
        Memory.class, Memory.Handler.class,
        Types.lookupMethod(Memory.class, "memory"),
        Types.lookupMethod(Memory.class, "cumulativeMemoryWithinPhase"));

    Double memory();
    Double cumulativeMemoryWithinPhase();

    interface Handler extends MetadataHandler<Memory> {
      Double memory(RelNode r, RelMetadataQuery mq);
      Double cumulativeMemoryWithinPhase(RelNode r, RelMetadataQuery mq);
    }
  }

  public interface CPU extends Metadata {
    /**
     * Same two-method shape as Memory; both lookups must resolve, or the definition cannot be
     * built.
     */
    MetadataDef<CPU> DEF =  MetadataDef.of(
        CPU.class, CPU.Handler.class,
        Types.lookupMethod(CPU.class,"averageRowCpuCycles"),
        Types.lookupMethod(CPU.class,"cumulativeAverageRowCpuCycles"));

    Double averageRowCpuCycles();
    Double cumulativeAverageRowCpuCycles();

    interface Handler extends MetadataHandler<CPU> {
      Double averageRowCpuCycles(RelNode r, RelMetadataQuery mq);
      Double cumulativeAverageRowCpuCycles(RelNode r, RelMetadataQuery mq);
    }
  }

  /**
   * Returns a list of trait sets for the node, with no argument beyond the node and query.
   */
  public interface PulledUpTraits extends Metadata {
    MetadataDef<PulledUpTraits> DEF = MetadataDef.of(
        PulledUpTraits.class, PulledUpTraits.Handler.class,
        Types.lookupMethod(PulledUpTraits.class, "traits"));

    List<RelTraitSet> traits();

    interface Handler extends MetadataHandler<PulledUpTraits> {
      List<RelTraitSet> traits(RelNode r, RelMetadataQuery mq);
    }
  }

  /**
   * Maps a given trait set to a derived one for node r. The incoming trait set is the only extra
   * argument and is matched by RelTraitSet.class.
   */
  public interface RangeTrait extends Metadata {
    MetadataDef<RangeTrait> DEF = MetadataDef.of(
        RangeTrait.class, RangeTrait.Handler.class,
        Types.lookupMethod(RangeTrait.class, "derive", RelTraitSet.class));

    RelTraitSet derive(RelTraitSet traitSet);

    interface Handler extends MetadataHandler<RangeTrait> {
      RelTraitSet derive(RelNode r, RelMetadataQuery mq, RelTraitSet traitSet);
    }
  }

  public interface Confidence extends Metadata {
    MetadataDef<Confidence> DEF =  MetadataDef.of(
        Confidence.class, Confidence.Handler.class,
        Types.lookupMethod(Confidence.class, "confidence"));

    Double confidence();

    interface Handler extends MetadataHandler<Confidence> {
      Double confidence(RelNode r, RelMetadataQuery mq);
    }
  }

  /**
   * Answers with a Boolean for a set of key columns of the node.
   */
  public interface TableReferenceColumns extends Metadata {
    MetadataDef<TableReferenceColumns> DEF =  MetadataDef.of(
        TableReferenceColumns.class, TableReferenceColumns.Handler.class,
        Types.lookupMethod(TableReferenceColumns.class, "reference", ImmutableBitSet.class));

    Boolean reference(ImmutableBitSet keys);

    interface Handler extends MetadataHandler<TableReferenceColumns> {
      Boolean reference(RelNode r, RelMetadataQuery mq, ImmutableBitSet keys);
    }
  }

  public interface ConfidenceRowCount extends Metadata {
    MetadataDef<ConfidenceRowCount> DEF =  MetadataDef.of(
        ConfidenceRowCount.class, ConfidenceRowCount.Handler.class,
        Types.lookupMethod(ConfidenceRowCount.class, "confidenceRowCount"));

    Double confidenceRowCount();

    interface Handler extends MetadataHandler<ConfidenceRowCount> {
      Double confidenceRowCount(RelNode r, RelMetadataQuery mq);
    }
  }

  /**
   * Per-worker row count bound for the given key columns, returned as a Double.
   */
  public interface SingleWorkerMaxRowCount extends Metadata {
    MetadataDef<SingleWorkerMaxRowCount> DEF =  MetadataDef.of(
        SingleWorkerMaxRowCount.class, SingleWorkerMaxRowCount.Handler.class,
        Types.lookupMethod(SingleWorkerMaxRowCount.class,
            "getMaxRowCountForSingleWorker", ImmutableBitSet.class));

    Double getMaxRowCountForSingleWorker(ImmutableBitSet keys);

    interface Handler extends MetadataHandler<SingleWorkerMaxRowCount> {
      Double getMaxRowCountForSingleWorker(RelNode r, RelMetadataQuery mq, ImmutableBitSet keys);
    }
  }

  /**
   * Result is a bit set of output field positions; the method name marks them as the fields that
   * are not nullable.
   */
  public interface Nullables extends Metadata {
    MetadataDef<Nullables> DEF = MetadataDef.of(
        Nullables.class, Nullables.Handler.class,
        Types.lookupMethod(Nullables.class, "notNullableFields"));

    ImmutableBitSet notNullableFields();

    interface Handler extends MetadataHandler<Nullables> {
      ImmutableBitSet notNullableFields(RelNode r, RelMetadataQuery mq);
    }
  }

  public interface NestedColumnPruneInfo extends Metadata {
    /**
     * int.class, not Integer.class, because the declared parameter is primitive and the lookup
     * compares parameter classes exactly.
     */
    MetadataDef<NestedColumnPruneInfo> DEF =  MetadataDef.of(
        NestedColumnPruneInfo.class, NestedColumnPruneInfo.Handler.class,
        Types.lookupMethod(NestedColumnPruneInfo.class,
            "getNestedColumnPruneInfo",
            int.class));

    RelColumnOrigin getNestedColumnPruneInfo(int index);

    interface Handler extends MetadataHandler<NestedColumnPruneInfo> {
      RelColumnOrigin getNestedColumnPruneInfo(RelNode r, RelMetadataQuery mq, int index);
    }
  }

  public interface HbsRowCountDeduce extends Metadata {
    /**
     * HbsRowCountDeduceInfo is used without an import, so it resolves from this same package.
     */
    MetadataDef<HbsRowCountDeduce> DEF =  MetadataDef.of(
        HbsRowCountDeduce.class, HbsRowCountDeduce.Handler.class,
        Types.lookupMethod(HbsRowCountDeduce.class, "getRelNodeHbsRowCountDeduce",
            HbsRowCountDeduceInfo.class));

    Boolean getRelNodeHbsRowCountDeduce(HbsRowCountDeduceInfo info);

    interface Handler extends MetadataHandler<HbsRowCountDeduce> {
      Boolean getRelNodeHbsRowCountDeduce(RelNode r, RelMetadataQuery mq,
          HbsRowCountDeduceInfo info);
    }
  }

  public interface Signatures extends Metadata {
    /**
     * boolean.class matches the primitive parameter of getRelNodeSignatures; a boxed Boolean there
     * would not resolve.
     */
    MetadataDef<Signatures> DEF = MetadataDef.of(
        Signatures.class,
        Signatures.Handler.class,
        Types.lookupMethod(Signatures.class, "getRelNodeSignatures", boolean.class));

    String getRelNodeSignatures(boolean isInnerInput);

    interface Handler extends MetadataHandler<Signatures> {
      String getRelNodeSignatures(RelNode r, RelMetadataQuery mq, boolean isInnerInput);
    }
  }

  /**
   * Dictionary encoding information for a set of key columns, returned as a DictionaryEncodeInfo.
   */
  public interface DictionaryInfo extends Metadata {
    MetadataDef<DictionaryInfo> DEF =  MetadataDef.of(
        DictionaryInfo.class, DictionaryInfo.Handler.class,
        Types.lookupMethod(DictionaryInfo.class,
            "getDictionaryEncodeInfo", ImmutableBitSet.class));

    DictionaryEncodeInfo getDictionaryEncodeInfo(ImmutableBitSet keys);

    interface Handler extends MetadataHandler<DictionaryInfo> {
      DictionaryEncodeInfo getDictionaryEncodeInfo(RelNode r, RelMetadataQuery mq,
          ImmutableBitSet keys);
    }
  }

  public interface DistributionOrigin extends Metadata {
    /**
     * The view names its parameter distribution and the handler names it keys; only parameter
     * types take part in matching, so the names may differ.
     */
    MetadataDef<DistributionOrigin> DEF =  MetadataDef.of(
        DistributionOrigin.class, DistributionOrigin.Handler.class,
        Types.lookupMethod(DistributionOrigin.class,
            "distributionOrigin",
            ImmutableBitSet.class));

    RelDistributionOrigin distributionOrigin(ImmutableBitSet distribution);

    interface Handler extends MetadataHandler<DistributionOrigin> {
      RelDistributionOrigin distributionOrigin(RelNode r, RelMetadataQuery mq, ImmutableBitSet keys);
    }
  }
}
