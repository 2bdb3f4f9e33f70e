package com.aliyun.openservices.ots.model;

import java.util.concurrent.Future;

/**
 * 异步请求的结果。get() 把服务返回的错误作为 OTSException、把请求发送失败作为 ClientException 直接抛出
 */
public interface OTSFuture<V> extends Future<V> {
}
