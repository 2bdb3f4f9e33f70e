package com.aliyun.odps.compiler;

/**
 * Identifies a column by the operator that produces it and its position in that operator's
 * output. Columns passed through unchanged (e.g. under a table alias) keep the same key.
 */
public class ColumnKey {
  final DataOp from;
  final int index;

  ColumnKey(DataOp from, int index) {
    this.from = from;
    this.index = index;
  }

  public DataOp getFrom() {
    return from;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Keys are equal when they name the same position of the same operator instance.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ColumnKey)) return false;
    ColumnKey that = (ColumnKey) o;
    // Compares the operator by reference, so two structurally equal operators give different keys
    // for the same index.
    return from == that.from && index == that.index;
  }

  @Override
  public int hashCode() {
    // Uses the identity hash so it agrees with the reference comparison in equals.
    return 31 * System.identityHashCode(from) + index;
  }
}
