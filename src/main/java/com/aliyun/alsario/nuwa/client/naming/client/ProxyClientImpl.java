/*
 * Implements ProxyClient on top of a SessionKeeper built from the given context and from a
 * subscription manager created for each instance. That one manager is handed to the SessionKeeper
 * and is also used directly by removeWatch. readFile and removeWatch both parse the Nuwa URL into
 * a cluster name and a path before delegating. close stops the manager first and then closes the
 * service.
 */
package com.aliyun.alsario.nuwa.client.naming.client;

import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.naming.erpc.ProxyService;
import com.aliyun.alsario.nuwa.client.naming.erpc.SessionKeeper;
import com.aliyun.alsario.nuwa.client.subscription.SubsciptionManagerImpl;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.client.subscription.SubscriptionManager;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;

public class ProxyClientImpl implements ProxyClient {
    private ProxyService proxyService;
    /**
     * The field initializer runs before the constructor body, so the manager already exists when
     * it is passed to the SessionKeeper below.
     */
    private SubscriptionManager subscriptionManager = new SubsciptionManagerImpl();

    public ProxyClientImpl(ProxyService.Context context) {
        proxyService = new SessionKeeper(context, subscriptionManager);
    }

    @Override
    public void close() throws InterruptedException {
        // The manager is stopped before the service is closed. Each step is skipped if its field
        // is null.
        if (subscriptionManager != null) {
            subscriptionManager.stop();
        }

        if (proxyService != null) {
            // Any InterruptedException from closing the service propagates to the caller of close.
            proxyService.close();
        }
    }

    @Override
    public void readFile(String nuwaUrl,
                                String subcribeKey,
                                CompletionCallback.ReadCompletionCallback rcp,
                                SubscribeCallback scb)
        throws FileNotExistException,
               ParameterInvalidException,
               TimeoutErrorException,
               AddressResolverClosedException,
               BaseException {
        NuwaPathUtil.NuwaURI nuwaURI = NuwaPathUtil.parseNuwaURI(nuwaUrl);
        // The service receives the cluster name and path separately, never the raw URL string.
        proxyService.read(nuwaURI.getClusterName(), nuwaURI.getPath(), subcribeKey, rcp, scb);
    }

    @Override
    public void createEphemeralFile(String nuwaUrl, String content, CompletionCallback.CreateCompletionCallback cp) {
    }

    @Override
    public void updateEphemeralFile(String nuwaUrl, String content, CompletionCallback.CreateCompletionCallback cp) {
    }

    @Override
    public void deleteEphemeralFile(String nuwaUrl, CompletionCallback.DeleteCompletionCallback cp) {
    }

    @Override
    public long getSessionRestTime() {
        return 0;
    }

    @Override
    public void removeWatch(String nuwaUrl, String subcribeKey) throws ParameterInvalidException {
        NuwaPathUtil.NuwaURI nuwaURI = NuwaPathUtil.parseNuwaURI(nuwaUrl);
        // Splits the URL the same way readFile does, so callers must pass the same URL and key
        // they read with to address the same entry in the shared manager.
        subscriptionManager.remove(nuwaURI.getClusterName(), nuwaURI.getPath(), subcribeKey);
    }

}
