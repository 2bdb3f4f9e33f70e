/*
 * Checked exception carrying an ErrorCode plus a resolved message: the code's own text, that text
 * formatted with arguments, or an internal-error text built from a wrapped throwable. The static
 * requireNonNull helpers throw it when the given value is null.
 */
package com.alibaba.dt.wuliang.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * 标准异常
 *
 **/
public class WuliangException extends Exception implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 异常错误信息
     */
    private String errorMsg;

    /**
     * 异常错误码
     */
    private ErrorCode errorCode;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public WuliangException(ErrorCode errorCode) {
        this.errorMsg = errorCode.getMsg();
        this.errorCode = errorCode;
        // With no real cause, a plain Exception holding the message is set as the cause; initCause
        // works only once, so no other cause can be attached later.
        initCause(new Exception(this.errorMsg));
    }

    public WuliangException(ErrorCode errorCode, Object... values) {
        String formatMsg = errorCode.getMsg();
        // The ErrorCode message is used as a String.format pattern, e.g. a pattern with one %s and
        // values ("t1") yields the text with t1 in its place; fewer values than specifiers makes
        // String.format throw.
        String msg = String.format(formatMsg, values);
        this.errorCode = errorCode;
        this.errorMsg = msg;
        initCause(new Exception(this.errorMsg));
    }

    public WuliangException(Throwable cause) {
        super(cause);
        String formatMsg = ErrorCode.INTERNAL_ERROR_FOR.getMsg();
        // The cause's localized message fills the INTERNAL_ERROR_FOR pattern; a null cause fails
        // here with NullPointerException.
        String msg = String.format(formatMsg, cause.getLocalizedMessage());
        this.errorCode = ErrorCode.INTERNAL_ERROR_FOR;
        this.errorMsg = msg;
    }

    public WuliangException(Throwable cause, ErrorCode errorCode) {
        super(cause);
        this.errorCode = errorCode;
        this.errorMsg = errorCode.getMsg();
    }

    public static void requireNonNull(Object obj, ErrorCode errorCode) throws WuliangException {
        if (Objects.isNull(obj)) {
            throw new WuliangException(errorCode);
        }
    }

    /**
     * The values are used only when obj is null, to format the error message.
     */
    public static void requireNonNull(Object obj, ErrorCode errorCode, Object... values) throws WuliangException {
        if (Objects.isNull(obj)) {
            throw new WuliangException(errorCode, values);
        }
    }
}
