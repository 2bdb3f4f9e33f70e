/*
 * Adds table-output details to DataAttributes: the overwrite flag, the dynamic partition flag and
 * column indices, and the static partition name.
 */
package com.aliyun.odps.udf;

public abstract class TableOutputerAttributes extends DataAttributes {
  public abstract boolean getIsOverwrite();

  public abstract boolean isDynamicPartition();

  public abstract int[] getDynamicPartitionColumnIndices();

  public abstract String getStaticPartitionName();
}
