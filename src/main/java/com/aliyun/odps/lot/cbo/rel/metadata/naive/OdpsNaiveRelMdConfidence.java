/*
 * Naive confidence metadata, registered for the confidence method of the custom confidence
 * metadata. Table scans always report zero confidence, and other node kinds are handled by the
 * base class. A shared singleton backs the provider, so all lookups go through one stateless
 * instance.
 */
package com.aliyun.odps.lot.cbo.rel.metadata.naive;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsMetadata;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdConfidenceBase;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class OdpsNaiveRelMdConfidence extends OdpsRelMdConfidenceBase {
  //~ Static fields/initializers ---------------------------------------------

  public static final OdpsNaiveRelMdConfidence INSTANCE =
      new OdpsNaiveRelMdConfidence();

  /**
   * Binds the shared instance so that Calcite dispatches confidence calls to the overloads below.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          OdpsNaiveRelMdConfidence.INSTANCE,
          Types.lookupMethod(OdpsMetadata.Confidence.class, "confidence"));

  //~ Methods ----------------------------------------------------------------

  @Override
  public MetadataDef<OdpsMetadata.Confidence> getDef() {
    return OdpsMetadata.Confidence.DEF;
  }

  @Override
  public Double confidence(TableScan rel, RelMetadataQuery mq) {
    return 0D;
  }
}
