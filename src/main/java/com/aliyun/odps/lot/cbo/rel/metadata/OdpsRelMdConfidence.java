/*
 * Answers confidence metadata for table scans: a scan over the project's own table type gets 1.0
 * or 0.0 from that table's row count, and any other scan goes to the base handler. SOURCE
 * registers INSTANCE reflectively so that metadata queries reach it.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

/**
 * Confidence of the estimates: a scan is confident when its table has a known row count.
 */
public class OdpsRelMdConfidence extends OdpsRelMdConfidenceBase {

  public static final OdpsRelMdConfidence INSTANCE = new OdpsRelMdConfidence();

  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          OdpsRelMdConfidence.INSTANCE,
          Types.lookupMethod(OdpsMetadata.Confidence.class, "confidence"));

  @Override
  public Double confidence(TableScan rel, RelMetadataQuery mq) {
    if (rel.getTable() instanceof OdpsRelOptTable) {
      double rowCount = rel.getTable().getRowCount();
      // A row count of zero still gives 1.0. Only a negative count, e.g. -1, gives 0.0.
      return rowCount >= 0 ? 1.0 : 0.0;
    }
    return super.confidence(rel, mq);
  }
}
