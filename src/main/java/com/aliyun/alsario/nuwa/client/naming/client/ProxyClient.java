/*
 * Defines the operations a client performs by Nuwa URL. Reads take a subscribe key and a subscribe
 * callback, creates, updates and deletes of ephemeral files report through completion callbacks,
 * and removeWatch drops a watch by URL and key. It also reports a session rest time and can be
 * closed. readFile, removeWatch and close declare checked exceptions; create, update and delete
 * declare none.
 */
package com.aliyun.alsario.nuwa.client.naming.client;

import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;

public interface ProxyClient {
    /**
     * ReadFileBuilder calls this with its four arguments in the same order as this parameter list.
     */
    void  readFile(String nuwaUrl,
                          String subcribeKey,
                          CompletionCallback.ReadCompletionCallback rcp,
                          SubscribeCallback scb) throws FileNotExistException,
                                                       ParameterInvalidException,
                                                       TimeoutErrorException,
                                                       AddressResolverClosedException,
                                                       BaseException;

    void createEphemeralFile(String nuwaUrl, String content, CompletionCallback.CreateCompletionCallback cp);

    void updateEphemeralFile(String nuwaUrl, String content, CompletionCallback.CreateCompletionCallback cp);

    void deleteEphemeralFile(String nuwaUrl, CompletionCallback.DeleteCompletionCallback cp);

    long getSessionRestTime();

    /**
     * Takes the same URL and subscribe key pair that readFile receives.
     */
    void removeWatch(String nuwaUrl, String subcribeKey) throws ParameterInvalidException;

    void close() throws InterruptedException;
}
