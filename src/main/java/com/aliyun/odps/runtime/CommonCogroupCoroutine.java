/*
 * Base for the cogroup coroutines. It holds the UDJ, a continuation, a Context the operator reads
 * after each resume, and a ContYieldable that packs records from the UDJ into the context's result
 * batch. The context's request type tells the operator either to pull batchSize rows from child
 * idx or that a result is ready. yield sets RETURN and suspends through cont, which this class
 * never assigns, so it must be set before any output is yielded.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.Yieldable;
import com.aliyun.odps.coroutine.Continuation;
import com.aliyun.odps.coroutine.Coroutine;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.udf.UDJ;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;

abstract class CommonCogroupCoroutine implements Coroutine {

  enum RequestType {
    PULL, RETURN;
  }

  /**
   * The result starts as NO_MORE on an empty batch.
   */
  static class Context {
    Context(RowBatch rowBatch) {
      result = new Result(rowBatch);
      result.setStatus(Result.Status.NO_MORE);
    }

    private RequestType requestType = RequestType.PULL;

    private Result result;

    private Result pullResult;
    private int batchSize = ExecutionEngineFlags.getBatchRowCount();
    private int idx;

    int getBatchSize() {
      return batchSize;
    }

    void setBatchSize(int size) {
      batchSize = size;
    }

    void setRequestType(RequestType requestType) {
      this.requestType = requestType;
    }

    RequestType getRequestType() {
      return requestType;
    }

    void setIdx(int idx) {
      this.idx = idx;
    }

    int getIdx() {
      return idx;
    }

    Result getResult() {
      return result;
    }

    Result getPullResult() {
      return pullResult;
    }

    void setPullResult(Result pullResult) {
        this.pullResult = pullResult;
    }
  }

  protected class ContYieldable implements Yieldable<Record> {

    private int currentRowIndex = 0;
    private RecordView left;
    private RecordView right;

    void setLeftJoinkey(RecordView left) {
      this.left = left;
    }

    void setRightJoinkey(RecordView right) {
      this.right = right;
    }

    /**
     * The full-batch check runs before writing, so a full batch is handed out only when another
     * record arrives; with batchSize 3 the fourth record returns 3 rows and is then written at
     * index 0.
     */
    @Override
    public void yield(Record record) {
      if (currentRowIndex == ctx.batchSize) {
        ctx.result.getRowBatch().setSize(currentRowIndex);
        ctx.result.setStatus(Result.Status.OK);
        CommonCogroupCoroutine.this.yield();

        currentRowIndex = 0; // reset row count
      }

      RowBatch rows = ctx.result.getRowBatch();

      RuntimeUtils.setRecordToVectorizedRow(rows, record, currentRowIndex++, left, right);
    }

    @Override
    public int getTotalYieldCount() {
      return 0;
    }

    /**
     * Hands out the last partial batch, marked NO_MORE, with however many rows were written, then
     * suspends.
     */
    void close() {
      ctx.result.setStatus(Result.Status.NO_MORE);
      ctx.result.getRowBatch().setSize(currentRowIndex);
      CommonCogroupCoroutine.this.yield();
    }
  }

  protected UDJ udj;
  protected Continuation cont;
  protected Context ctx;
  protected ContYieldable output = new ContYieldable();

  CommonCogroupCoroutine(UDJ udj, RowSchema schema) {
    this.udj = udj;
    ctx = new Context(createRowBatch(schema));
  }

  Result getOutputResult() {
    return ctx.getResult();
  }

  /**
   * Hands the filled batch back to the caller and suspends the coroutine.
   */
  private void yield() {
    // RETURN makes the operator return ctx.getResult() instead of pulling from a child.
    ctx.setRequestType(RequestType.RETURN);
    cont.suspend();
  }

  private RowBatch createRowBatch(RowSchema schema) {
    return RuntimeUtils.createRowBatch(schema);
  }

}
