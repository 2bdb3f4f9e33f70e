package com.aliyun.common.parser;

/**
 * 解析服务返回结果失败时抛出
 */
public class ResultParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResultParseException(String message) {
        super(message);
    }

    public ResultParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
