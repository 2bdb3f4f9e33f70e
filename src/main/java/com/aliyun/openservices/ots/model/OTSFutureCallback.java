/*
 * OTSBasicFuture calls one of these, never both, when a request finishes.
 */
package com.aliyun.openservices.ots.model;

/**
 * 异步请求结束时被调用
 */
public interface OTSFutureCallback<T> {

    void completed(T result);

    void failed(Exception ex);
}
