/*
 * Decorates another NuwaHttpClient so each request's URL authority is treated as a domain,
 * resolved to an IP and port through VIPClientAdaptor, and rewritten before the request is
 * delegated. Resolved hosts are cached per domain; the first request for a domain resolves it.
 * When the delegate throws an IOException, the domain is resolved again for later calls and the
 * original error is still thrown. reconnect re-resolves every cached domain, then reconnects the
 * delegate.
 */
package com.aliyun.nuwa.http;

import com.taobao.vipserver.client.core.Host;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NuwaHttpClientVipClientWrapper implements NuwaHttpClient {

    private static final Logger LOG = LoggerFactory.getLogger(NuwaHttpClientVipClientWrapper.class);

    private final NuwaHttpClient clientImpl;
    private final VIPClientAdaptor vipClientAdaptor;

    /**
     * Key is domain.
     */
    private ConcurrentHashMap<String, Host> resolvedHosts;

    public NuwaHttpClientVipClientWrapper(NuwaHttpClient clientImpl, VIPClientAdaptor vipClientAdaptor) {
        this.clientImpl = clientImpl;
        this.vipClientAdaptor = vipClientAdaptor;
        resolvedHosts = new ConcurrentHashMap<String, Host>();
    }

    protected String resolveVipServerDomain(NuwaHttpRequest request) throws IOException {

        URL url = new URL(request.getUrl());
        // The authority includes any port, so "svc:80" and "svc" are cached under separate keys.
        String vipDomain = url.getAuthority();

        //Use cached host
        Host host = resolvedHosts.get(vipDomain);
        if (host == null) {
            // A failed lookup throws here, so the request is never sent.
            switchHost(vipDomain);
            host = resolvedHosts.get(vipDomain);
            assert host != null;
        }

        //Modify host
        URL newUrl = new URL(url.getProtocol(), host.getIp(), host.getPort(), url.getFile());
        request.setUrl(newUrl.toString());

        return vipDomain;
    }

    protected void switchHost(String vipDomain) throws VipClientSwitchHostException {
        Host host;
        try {
            host = vipClientAdaptor.srvHost(vipDomain);
        } catch (Exception e) {
            throw new VipClientSwitchHostException(e);
        }
        Host previousHost = resolvedHosts.put(vipDomain, host);
        LOG.info("The host of domain {} has been changed from {} to {}"
                , vipDomain, previousHost != null ? previousHost.toInetAddr() : "none", host.toInetAddr());
    }

    /**
     * Blocking with timeout.
     *
     * @param req
     * @param timeoutMillis -1 for no timeout.
     * @return
     * @throws IOException
     */
    @Override
    public NuwaHttpResponse execute(NuwaHttpRequest req, long timeoutMillis) throws IOException {

        // Because only the copy is rewritten, the caller can resend the same req and it still
        // carries the domain.
        NuwaHttpRequest request = new NuwaHttpRequest(req); //Copy request, since NuwaHttpRequest is mutable.
        String vipDomain = resolveVipServerDomain(request);

        try {
            return clientImpl.execute(request, timeoutMillis);
        } catch (IOException e) {
            try {
                // The failed request is not retried here; only the next call uses the new host.
                switchHost(vipDomain);
            } catch (VipClientSwitchHostException e1) {
                LOG.warn("Fail to switch VipServer host.", e1);
            }

            // Rethrow original exception
            throw e;
        }
    }

    /**
     * @param req
     * @return
     * @throws IOException
     * @see NuwaHttpClient#execute(NuwaHttpRequest, long)
     */
    @Override
    public NuwaHttpResponse execute(NuwaHttpRequest req) throws IOException {
        return this.execute(req, -1);
    }

    @Override
    public void close() throws IOException {
        clientImpl.close();
    }

    @Override
    public void reconnect() throws IOException {
        // Refresh all hosts
        for (String vipDomain : resolvedHosts.keySet()) {
            // A failing lookup throws out of the loop, skipping the remaining domains and the
            // delegate's reconnect.
            switchHost(vipDomain);
        }

        clientImpl.reconnect();
    }
}
