/*
 * Groups the callback shapes used by asynchronous file operations. Create and delete report only
 * an integer return code, and read also passes a value string. Any of them may throw BaseException
 * back into the code that invokes it.
 */
package com.aliyun.alsario.nuwa.client.naming.callback;

import com.aliyun.alsario.nuwa.common.exception.BaseException;

public interface CompletionCallback {
    /**
     * Update operations take this same type, so its return code serves both create and update.
     */
    interface CreateCompletionCallback extends CompletionCallback {
        void processResult(int returnCode) throws BaseException;
    }

    interface DeleteCompletionCallback extends CompletionCallback {
        void processResult(int returnCode) throws BaseException;
    }

    interface ReadCompletionCallback extends CompletionCallback {
        void processResult(int returnCode, String value) throws BaseException;
    }
}
