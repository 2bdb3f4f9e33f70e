/*
 * Lets a push-style operator serve pull-style next calls by running it inside a coroutine. The
 * coroutine stores a PULL request in a shared CoroutineOpContext and suspends; next then pulls
 * from the single child and resumes the coroutine with the result. The operator's forwarded
 * batches come back as RETURN requests, which next hands to its caller. A pull answered with
 * WAITING is recorded in state and retried on the following next call.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.coroutine.Continuation;
import com.aliyun.odps.coroutine.Coroutine;
import com.aliyun.odps.coroutine.CoroutineRunner;
import com.aliyun.odps.udf.runtime.ExecutionException;

/**
 * PushStyleOperator is much easier to implement, so use coroutine {@link AdapterCoroutine}
 * to wrap the execution logic of push-style operator.
 *
 */
class PushStyleOperatorAdapter extends Operator {
  private enum State {
    // Last pull returned WAITING, the pull must be retried on the next call
    LAST_WAITING,
    // Normal state
    RUNNING,
    // All rows read and processed, no more row
    FINISHED
  }
  
  private CoroutineRunner coroutineRunner;
  private Result result;
  private State state;
  
  private RowSchema schema;
  
  PushStyleOperatorAdapter(PushStyleOperator op) {
    this.coroutineRunner = CoroutineRunner.create(new AdapterCoroutine(op));
    this.state = State.RUNNING; 
    this.result = new Result();
    this.schema = op.getSchema();
  }

  @Override
  public void initialize() {
    validate();
  }

  @Override
  public void close() {
  }

  /**
   * A RETURN request hands back the Result the coroutine stored in the context. A PULL request is
   * served and the coroutine resumed, until the coroutine ends; from then on NO_MORE is reported.
   */
  @Override
  public Result next(int batchSize) throws ExecutionException {
    switch (state) {
      case LAST_WAITING:
        // After a WAITING pull the coroutine is still waiting for the same input, so the pull is
        // retried before it resumes; another WAITING returns the WAITING result again.
        if (!tryPull()) return result;
        state = State.RUNNING;
        break;
      case RUNNING:
        break;
      case FINISHED:
        return result;
      default:
        throw new IllegalStateException("Invalid state: " + state);
    }
    while (coroutineRunner.execute()) {
      if (getContext().getRequestType() != CoroutineOpContext.RequestType.PULL) {
        return getContext().getResult();
      }
      if (!tryPull()) {
        state = State.LAST_WAITING;
        return result;
      }
    }
    result.setStatus(Result.Status.NO_MORE);
    state = State.FINISHED;
    return result;
  }
  
  /**
   * Pulls from the child index and batch size the coroutine put in the context; a WAITING result
   * is not stored, so the coroutine never sees it.
   */
  private boolean tryPull() throws ExecutionException {
    Result pullResult = pull(getContext().getIdx(), getContext().getBatchSize());
    if (pullResult.getStatus() == Result.Status.WAITING) {
      result.setStatus(Result.Status.WAITING);
      return false;
    }
    getContext().setPullResult(pullResult);
    return true;
  }
  
  private CoroutineOpContext getContext() {
    return (CoroutineOpContext) coroutineRunner.getContext();
  }

  @Override
  public RowSchema getSchema() {
    return schema;
  }
  
  private void validate() {
    if (getChildren().size() != 1) {
      throw new IllegalArgumentException("children size is " + getChildren().size() + ", only support 1");
    }
  }
  
  /**
   * The PushStyleOperator is driven by pulls, so the PushStyleOperatorAdapter uses
   * a coroutine to make it possible.
   */
  private static class AdapterCoroutine implements Coroutine {
    private PushStyleOperator op;
    
    AdapterCoroutine(PushStyleOperator op) {
      this.op = op;
    }
    
    @Override
    public void run(Continuation cont) throws ExecutionException {
      // Each loop pass pulls one batch from child 0 and processes it; the batch that carries
      // NO_MORE is still processed before the loop ends and the operator is closed.
      CoroutineOpContext ctx = new CoroutineOpContext();
      cont.setContext(ctx);
      this.op.setCoroutineCollector(new CoroutineCollector(ctx, cont));
      op.initialize();
      Result.Status status = Result.Status.OK;
      while (status != Result.Status.NO_MORE) {
        ctx.setRequestType(CoroutineOpContext.RequestType.PULL);
        ctx.setIdx(0);
        cont.suspend();
        Result result = ctx.getPullResult();
        status = result.getStatus();
        RowBatch batch = result.getRowBatch();
        op.process(0, batch);
      }
      op.close();
      
      // A last RETURN with an empty batch and NO_MORE reaches the caller before the coroutine
      // finishes.
      Result result = new Result();
      result.setRowBatch(new RowBatch(null, 0));
      result.setStatus(Result.Status.NO_MORE);
      ctx.setRequestType(CoroutineOpContext.RequestType.RETURN);
      ctx.setResult(result);
      cont.suspend();
    }
  }
  
  /**
   * Turns each forwarded batch into a RETURN request and suspends the operator until the next call
   * to next. The same Result, whose status stays OK, is reused for every batch.
   */
  static class CoroutineCollector {
    private CoroutineOpContext ctx;
    private Continuation cont;
    private Result result;
    
    CoroutineCollector(CoroutineOpContext ctx, Continuation cont) {
      this.ctx = ctx;
      this.cont = cont;
      this.result = new Result();
      this.result.setStatus(Result.Status.OK);
    }
    
    void collect(RowBatch batch) {
      result.setRowBatch(batch);
      ctx.setRequestType(CoroutineOpContext.RequestType.RETURN);
      ctx.setResult(result);
      cont.suspend();
    }
  }
}
