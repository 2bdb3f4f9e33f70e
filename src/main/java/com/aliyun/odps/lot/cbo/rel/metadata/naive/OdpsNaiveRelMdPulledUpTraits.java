/*
 * Naive pulled-up-traits metadata that reports no traits for any node. One stateless instance is
 * bound to the traits method of the custom metadata, and every call returns the same shared empty
 * immutable list.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.naive;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsMetadata;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class OdpsNaiveRelMdPulledUpTraits implements
    MetadataHandler<OdpsMetadata.PulledUpTraits> {

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          new OdpsNaiveRelMdPulledUpTraits(),
          Types.lookupMethod(OdpsMetadata.PulledUpTraits.class, "traits")
      );

  /**
   * Immutable, so sharing one instance across all callers cannot leak changes between queries.
   */
  private static ImmutableList<RelTraitSet> EMPTY = ImmutableList.of();

  @Override
  public MetadataDef<OdpsMetadata.PulledUpTraits> getDef() {
    return OdpsMetadata.PulledUpTraits.DEF;
  }

  /**
   * Ignores the node and the query, so no traits are ever propagated upward.
   */
  public List<RelTraitSet> traits(RelNode rel, RelMetadataQuery mq) {
    return EMPTY;
  }
}
