/*
 * Holds a single result that one thread sets once, with success or fail, while another thread
 * waits for it in getValue. success, fail, getValue and getMsg all run under the object's monitor.
 * The first completion stores the value, changes the status and wakes one waiter with notify; any
 * later completion throws BaseException. getValue waits until completion or timeout, then returns
 * the value or throws TimeoutErrorException or FailedFutureException.
 */
package com.aliyun.alsario.nuwa.client.naming.cache;

import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FailedFutureException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;

public class FuturePtr {
    enum Status {
        PENDING,
        SUCCESS,
        FAIL,
    }

    private Object value;
    private String msg;
    /**
     * The status starts as PENDING and can only move once, either to SUCCESS or to FAIL.
     */
    private Status status = Status.PENDING;

    public FuturePtr() {
    }

    public boolean isPending() {
        return (status == Status.PENDING);
    }

    public boolean isSuccess() {
        return (status == Status.SUCCESS);
    }

    public boolean isFail() {
        return (status == Status.FAIL);
    }

    public synchronized void success(Object content) throws BaseException {
        switch (status) {
            case PENDING:
                value = content;
                status = Status.SUCCESS;
                notify();
                break;
            case SUCCESS:
                throw new BaseException("Future: can't success() on a successful future");
            case FAIL:
                throw new BaseException("Future: can't success() on a failed future");
        }
    }

    public synchronized void fail(Object content) throws BaseException {
        switch (status) {
            case PENDING:
                value = content;
                status = Status.FAIL;
                notify();
                break;
            case SUCCESS:
                throw new BaseException("Future: can't fail() on a successful future");
            case FAIL:
                throw new BaseException("Future: can't fail() on a failed future");
        }
    }

    /**
     * timeout is in milliseconds, and 0 means wait with no limit.
     */
    public synchronized Object getValue(int timeout) throws BaseException {
        Object ret = null;

        try {
            long deadline = System.currentTimeMillis() + timeout;
            // The loop rechecks the status after each wake-up, because wait can return before
            // completion or before the deadline. For example, with timeout 500 and no completion,
            // the first wait runs for about 500 ms, the next pass finds remaining <= 0 and breaks,
            // and the call throws TimeoutErrorException.
            while (isPending()) {
                long remaining = deadline - System.currentTimeMillis();
                // With timeout 0 the deadline is ignored and wait(0) blocks until notify. A
                // negative timeout makes remaining negative at once, so a pending future breaks
                // out immediately.
                if (timeout == 0) {
                    this.wait(0);
                } else if (remaining > 0) {
                    this.wait(remaining);
                } else {
                    break;
                }
            }
            if (isPending()) {
                throw new TimeoutErrorException("get value timeout");
            } else if (isFail()) {
                // A failed future stores its content in value as well, but here it throws; getMsg
                // is how that content can be read.
                throw new FailedFutureException("get value fail");
            }

            ret = value;
        } catch (InterruptedException e) {
            // An interrupt during the wait is reported as BaseException instead of
            // InterruptedException.
            throw new BaseException("getValue interrupted");
        }

        return ret;
    }

    /**
     * Returns the stored value whatever the status, so it is null while pending.
     */
    public synchronized Object getMsg() {
        return value;
    }
}
