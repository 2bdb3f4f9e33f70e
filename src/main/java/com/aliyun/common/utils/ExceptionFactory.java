/*
 * Turns an IOException into a ClientException, picks the error code from the exception's class,
 * and keeps the original message and cause.
 */
package com.aliyun.common.utils;

import com.aliyun.openservices.ClientException;
import com.aliyun.ots.thirdparty.org.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * ExceptionFactory是一个工具类，用于把IOException转换成ClientException异常
 */
public class ExceptionFactory {

    /**
     * 创建网络方面的异常,IOException
     */
    public static ClientException createNetworkException(IOException e) {
        // Fallback for any IOException that is neither timeout type, for example a plain
        // SocketException.
        String errorCode = "Unknown";

        // instanceof also matches subclasses, so any subclass of SocketTimeoutException maps to
        // SocketTimeout.
        if (e instanceof SocketTimeoutException) {
            // 套接字超时
            errorCode = "SocketTimeout";
        } else if (e instanceof ConnectTimeoutException) {
            // 网络连接超时
            errorCode = "ConnectionTimeout";
        }

        // 这里是ClientException异常
        return new ClientException(errorCode, e.getMessage(), e);
    }
}
