/*
 * Wraps a response as a message, a business code, a payload, an HTTP status and a success flag,
 * filled either with success defaults or from an ErrorCode, a WuliangException or another RCode.
 * Every constructor derives success from whether the code equals 0, so at creation only a zero
 * code counts as success.
 */
package com.alibaba.dt.wuliang.common;

import java.io.Serializable;

/**
 * 统一响应代码
 *
 **/
public class RCode<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 消息
     */
    protected String  message;
    /**
     * 业务错误码
     */
    protected Long    code;
    /**
     * 返回的数据
     */
    protected T       data;
    /**
     * http http状态码
     */
    protected Long    httpStatusCode;
    /**
     * 是否成功
     */
    protected Boolean success;

    /**
     * Success defaults are code 0, message SUCCESS and HTTP 200, so success is true and data stays
     * null.
     */
    public RCode() {
        this.code = 0L;
        this.message = "SUCCESS";
        this.httpStatusCode = 200L;
        this.success = code.equals(0L);
    }

    public RCode(T data) {
        this.code = 0L;
        this.message = "SUCCESS";
        this.data = data;
        this.httpStatusCode = 200L;
        this.success = code.equals(0L);
    }

    /**
     * Keeps code and message from r but pairs them with a new payload, so a result of one payload
     * type can be re-wrapped with another.
     */
    public RCode(RCode<?> r, T data) {
        this.code = r.code;
        this.message = r.message;
        this.data = data;
        this.httpStatusCode = r.code;
        this.success = code.equals(0L);
    }

    public RCode(ErrorCode errorCode, T data) {
        this.code = errorCode.getCode();
        this.message = errorCode.getMsg();
        this.data = data;
        this.httpStatusCode = errorCode.getCode();
        this.success = code.equals(0L);
    }

    /**
     * The message comes from the exception's errorMsg, which may be formatted text rather than the
     * raw ErrorCode message; data stays null.
     */
    public RCode(WuliangException ex) {
        this.code = ex.getErrorCode().getCode();
        this.message = ex.getErrorMsg();
        this.data = null;
        this.httpStatusCode = ex.getErrorCode().getCode();
        this.success = code.equals(0L);
    }

    public RCode(WuliangException ex, T data) {
        this.code = ex.getErrorCode().getCode();
        this.message = ex.getErrorMsg();
        this.data = data;
        this.httpStatusCode = ex.getErrorCode().getCode();
        this.success = code.equals(0L);
    }


    public String getMessage() {
        return message;
    }

    public Long getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only code changes here; success keeps the value computed at construction, so call setSuccess
     * as well when switching between zero and non-zero codes.
     */
    public void setCode(Long code) {
        this.code = code;
    }

    public Long getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(Long httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
