/*
 * Holds the state passed between an operator and a coroutine: a request type that starts as PULL,
 * the child index and batch size for a pull, the pulled result, and the output result. The batch
 * size defaults to the engine's batch row count, and the output result stays null until setResult.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;

class CoroutineOpContext {

  enum RequestType {
    PULL, RETURN;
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

  void setResult(Result result) {
    this.result = result;
  }

  Result getPullResult() {
    return pullResult;
  }

  void setPullResult(Result pullResult) {
    this.pullResult = pullResult;
  }
}
