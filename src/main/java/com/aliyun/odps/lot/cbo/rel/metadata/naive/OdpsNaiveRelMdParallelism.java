/*
 * Naive parallelism metadata, with one stateless instance bound to both the phase-transition and
 * split-count methods. Every node is reported as not being a phase transition and as having split
 * count -1. The constructor is protected, so instances come from the registered provider or from
 * subclasses that may override either answer.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.naive;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.BuiltInMetadata;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;

/**
 * OdpsNaiveRelMdParallelism supplies a naive implementation of {@link
 * RelMetadataQuery#isPhaseTransition} and {@link RelMetadataQuery#splitCount}.
 */
public class OdpsNaiveRelMdParallelism
    implements MetadataHandler<BuiltInMetadata.Parallelism> {
  //~ Static fields/initializers ---------------------------------------------

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          new OdpsNaiveRelMdParallelism(),
          BuiltInMethod.IS_PHASE_TRANSITION.method,
          BuiltInMethod.SPLIT_COUNT.method);

  //~ Constructors -----------------------------------------------------------

  protected OdpsNaiveRelMdParallelism() {}

  //~ Methods ----------------------------------------------------------------

  @Override
  public MetadataDef<BuiltInMetadata.Parallelism> getDef() {
    // Ties this handler to Calcite's built-in parallelism metadata so the reflective provider
    // accepts it.
    return BuiltInMetadata.Parallelism.DEF;
  }

  // Catch-all rule when none of the others apply.
  public Boolean isPhaseTransition(RelNode rel, RelMetadataQuery mq) {
    return false;
  }

  /**
   * Returns -1 for every node instead of computing a count from its inputs.
   */
  public Integer splitCount(RelNode rel, RelMetadataQuery mq) {
    return -1;
  }
}
