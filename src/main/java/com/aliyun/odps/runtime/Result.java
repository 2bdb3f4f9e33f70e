package com.aliyun.odps.runtime;

/**
 * One step of an operator or cursor: a batch of rows and what follows it. The status ordinals are
 * the values native cursors exchange with Java (see {@link RuntimeUtils#composeStatusToLong}).
 */
public class Result {

  /**
   * The order is part of the native exchange, so do not reorder. The ordinals are OK 0, WAITING 1
   * and NO_MORE 2.
   */
  public enum Status {
    // rows are in the batch and more may follow
    OK,
    // no rows now, ask again later
    WAITING,
    // the rows in the batch (possibly none) are the last ones
    NO_MORE
  }

  private RowBatch rowBatch;
  /**
   * A new result reports OK until a status is set.
   */
  private Status status = Status.OK;

  /**
   * Starts with an empty batch, so size() and the serializers see zero rows until a batch is set.
   */
  public Result() {
    this(new RowBatch(null, 0));
  }

  public Result(RowBatch rowBatch) {
    this.rowBatch = rowBatch;
  }

  public RowBatch getRowBatch() {
    return rowBatch;
  }

  public void setRowBatch(RowBatch rowBatch) {
    this.rowBatch = rowBatch;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public int size() {
    // A missing batch counts as zero rows.
    return rowBatch == null ? 0 : rowBatch.size();
  }

  public void setSize(int size) {
    // Needs a batch, since a null batch throws NullPointerException here.
    rowBatch.setSize(size);
  }
}
