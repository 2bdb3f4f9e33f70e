/*
 * Answers column uniqueness for spools and window limit filters by asking the same question of
 * their input. Both node types keep the input's columns at the same positions, so column indexes
 * carry over unchanged. SOURCE puts this handler before Calcite's RelMdColumnUniqueness, so these
 * overloads handle the two node types and every other node goes on to Calcite's handler.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.google.common.collect.ImmutableList;

import org.apache.calcite.rel.metadata.BuiltInMetadata;
import org.apache.calcite.rel.metadata.ChainedRelMetadataProvider;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdColumnUniqueness;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Column uniqueness of the nodes that only pass rows through (spools, window limit filters); all
 * other nodes are answered by Calcite's handler.
 */
public class OdpsRelMdColumnUniqueness
    implements MetadataHandler<BuiltInMetadata.ColumnUniqueness> {

  /**
   * The order in the chain matters: these overloads are reached before Calcite's generic handler
   * would answer for the same node.
   */
  public static final RelMetadataProvider SOURCE = ChainedRelMetadataProvider.of(
      ImmutableList.of(
          ReflectiveRelMetadataProvider.reflectiveSource(
              BuiltInMethod.COLUMN_UNIQUENESS.method, new OdpsRelMdColumnUniqueness()),
          RelMdColumnUniqueness.SOURCE));

  @Override
  public MetadataDef<BuiltInMetadata.ColumnUniqueness> getDef() {
    return BuiltInMetadata.ColumnUniqueness.DEF;
  }

  public Boolean areColumnsUnique(Spool rel, RelMetadataQuery mq, ImmutableBitSet columns,
                                  boolean ignoreNulls) {
    // A spool's row type is its input's row type, so each column index refers to the same column
    // in both.
    return mq.areColumnsUnique(rel.getInput(), columns, ignoreNulls);
  }

  public Boolean areColumnsUnique(OdpsLogicalWindowLimitFilter rel, RelMetadataQuery mq,
                                  ImmutableBitSet columns, boolean ignoreNulls) {
    // Filtering can only remove rows, never add duplicates, so columns that are unique in the
    // input stay unique. When the input is not unique on these columns, the answer may be more
    // cautious than the filtered rows would allow.
    return mq.areColumnsUnique(rel.getInput(), columns, ignoreNulls);
  }
}
