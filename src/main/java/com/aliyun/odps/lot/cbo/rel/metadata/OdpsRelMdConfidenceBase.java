/*
 * Computes a confidence score between 0.0 and 1.0 for each node of a Calcite relational plan, with
 * one `confidence` overload per node class and `getDef` binding them to the `Confidence` metadata
 * definition. Table scans score 1.0, while filters, distinct unions and node types without their
 * own overload score 0.0. Row-preserving operators such as project, exchange, window, spool and
 * sink pass on their input's score by asking `OdpsRelMetadataQuery` again, so a score is settled
 * at the leaves. Every recursive handler casts `mq` to that subclass, so the query must be one.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;

import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.SortExchange;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.Util;

public abstract class OdpsRelMdConfidenceBase implements
                        MetadataHandler<OdpsMetadata.Confidence> {

  /**
   * Bounds of the score; `isConfident` compares against the upper one.
   */
  private static final Double MAX_CONFIDENCE = 1.0;
  private static final Double MIN_CONFIDENCE = 0.0;

  /**
   * Only a score of at least 1.0 counts as confident, so 0.99 gives false. The argument must be
   * non-null because it is unboxed for the comparison.
   */
  public static boolean isConfident(Double confidence) {
    if (confidence < MAX_CONFIDENCE) {
      return false;
    }
    return true;
  }

  @Override
  public MetadataDef<OdpsMetadata.Confidence> getDef() {
    return OdpsMetadata.Confidence.DEF;
  }

  public Double confidence(Spool rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  /**
   * Catch-all for node classes with no more specific overload, so any unknown operator makes the
   * plan above it not confident.
   */
  public Double confidence(RelNode rel, RelMetadataQuery mq) {
    return MIN_CONFIDENCE;
  }

  public Double confidence(Project rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  /**
   * A filter scores 0.0 even over a fully confident scan, so any plan containing one is not
   * confident.
   */
  public Double confidence(Filter rel, RelMetadataQuery mq) {
    return MIN_CONFIDENCE;
  }

  public Double confidence(Exchange rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  public Double confidence(SortExchange rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  public Double confidence(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  public Double confidence(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  public Double confidence(TableSink rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  public Double confidence(Window rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getInput());
  }

  /**
   * Follows the scan's root node rather than a relational input.
   */
  public Double confidence(AbstractQueryableTableScan rel, RelMetadataQuery mq) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(rel.getRoot());
  }

  /**
   * A distinct UNION scores 0.0. UNION ALL starts at 1.0 and keeps the lowest input score, so
   * inputs 1.0 and 0.0 give 0.0, and a union with no inputs gives 1.0.
   */
  public Double confidence(Union rel, RelMetadataQuery mq) {
    if (!rel.all) {
      return MIN_CONFIDENCE;
    }

    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    Double c = 1.0;

    for (RelNode input : rel.getInputs()) {
      Double tmp = omq.getConfidence(input);
      c = mergeConfidence(c, tmp);
    }
    return c;
  }

  public Double confidence(TableScan rel, RelMetadataQuery mq) {
    return MAX_CONFIDENCE;
  }

  /**
   * Delegates to the subset's best plan, or to its original node when no best is chosen yet. The
   * assert runs only with assertions enabled; otherwise a wrong query type fails at the cast.
   */
  public Double confidence(RelSubset rel, RelMetadataQuery mq) {
    assert mq instanceof OdpsRelMetadataQuery;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    return omq.getConfidence(
        Util.first(rel.getBest(), rel.getOriginal()));
  }

  /**
   * Keeps the smaller of the two scores. It is protected, so a subclass can change how union
   * inputs combine.
   */
  protected Double mergeConfidence(Double f1, Double f2) {
    return (f1 < f2) ? f1 : f2;
  }
}

// End OdpsRelMdConfidenceBase.java
