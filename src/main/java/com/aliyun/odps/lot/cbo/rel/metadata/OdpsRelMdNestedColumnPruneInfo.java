/*
 * Traces an output column of Spool, Filter and Project nodes back to a RelColumnOrigin to answer
 * the nested-column pruning metadata. Each handler hands the matching input column to Calcite's
 * column-origin metadata rather than to this metadata again, so tracing beyond the first input
 * follows the column-origin handlers.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;

public class OdpsRelMdNestedColumnPruneInfo implements MetadataHandler<OdpsMetadata.NestedColumnPruneInfo> {

  public static final OdpsRelMdNestedColumnPruneInfo INSTANCE = new OdpsRelMdNestedColumnPruneInfo();

  /**
   * Registers the handler for the getNestedColumnPruneInfo method that takes an int column index.
   */
  public static final RelMetadataProvider SOURCE = ReflectiveRelMetadataProvider.reflectiveSource(
      INSTANCE,
      Types.lookupMethod(OdpsMetadata.NestedColumnPruneInfo.class, "getNestedColumnPruneInfo", int.class));

  @Override
  public MetadataDef<OdpsMetadata.NestedColumnPruneInfo> getDef() {
    return OdpsMetadata.NestedColumnPruneInfo.DEF;
  }

  /**
   * Spool and Filter delegate to their input with the same column index, which relies on
   * the index mapping straight through; Project maps the index through its expressions.
   */
  public RelColumnOrigin getNestedColumnPruneInfo(Spool rel, RelMetadataQuery mq, int iOutputColumn) {
    return mq.getColumnOrigin(rel.getInput(), iOutputColumn);
  }

  public RelColumnOrigin getNestedColumnPruneInfo(Filter rel, RelMetadataQuery mq, int iOutputColumn) {
    return mq.getColumnOrigin(rel.getInput(), iOutputColumn);
  }

  public RelColumnOrigin getNestedColumnPruneInfo(Project rel, RelMetadataQuery mq, int iOutputColumn) {
    // The index must be within the projection list, or get throws.
    RexNode expr = rel.getProjects().get(iOutputColumn);
    // Only a direct input reference can be traced. Any computed expression yields null, meaning no
    // origin is reported for that column.
    if (expr instanceof RexInputRef) {
      return mq.getColumnOrigin(rel.getInput(), ((RexInputRef) expr).getIndex());
    }
    return null;
  }

  /**
   * Other node types are answered by the column-origin metadata of the node itself, with no
   * mapping to an input.
   */
  public RelColumnOrigin getNestedColumnPruneInfo (RelNode rel, RelMetadataQuery mq, int iOutputColumn) {
    // 通用情况下直接使用该算子自身的列来源
    return mq.getColumnOrigin(rel, iOutputColumn);
  }
}
