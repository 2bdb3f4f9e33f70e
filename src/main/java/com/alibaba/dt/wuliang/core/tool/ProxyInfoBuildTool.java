/*
 * Converts proxy settings between three forms: a CsccProxy whose IP field may carry
 * user:password@host, a ProxyInfo holding the separate parts, and an http URL string built from a
 * ProxyInfo. Both methods return null when no proxy address is available.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.entity.CsccProxy;
import com.alibaba.dt.wuliang.common.entity.transport.ProxyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyInfoBuildTool {
    private static final Logger LOG = LoggerFactory.getLogger(ProxyInfoBuildTool.class);

    private final static String PROXY_FULL_FORMAT = "http://%s:%s@%s:%d";
    private final static String PROXY_FORMAT = "http://%s:%s";

    public static String buildProxyStr(ProxyInfo proxyInfo) {
        String httpStr = null;
        if (proxyInfo == null) {
            return httpStr;
        }
        if (proxyInfo.getProxyUserName() != null) {
            httpStr = String.format(PROXY_FULL_FORMAT,
                    proxyInfo.getProxyUserName(),
                    proxyInfo.getProxyPassword(),
                    proxyInfo.getProxyIp(),
                    proxyInfo.getProxyPort());
        } else {
            httpStr = String.format(PROXY_FORMAT, proxyInfo.getProxyIp(), proxyInfo.getProxyPort());
        }
        // credentials are kept out of the log
        LOG.info("Format http str for {}:{}", proxyInfo.getProxyIp(), proxyInfo.getProxyPort());
        return httpStr;
    }

    /**
     * build the transport proxy info
     */
    public static ProxyInfo buildTransportProxyInfo(CsccProxy csccProxy) {
        String proxyIp = csccProxy.getTransportProxyIp();
        String proxyPort = csccProxy.getTransportPort();

        if ((proxyIp == null) || (proxyPort == null)) {
            LOG.info("Get proxy ip or port null....");
            return null;
        }

        try {
            ProxyInfo proxyInfo = new ProxyInfo();
            String[] proxyDetails = proxyIp.split("@");
            if (proxyDetails.length == 1) {
                proxyInfo.setProxyIp(proxyIp);
            } else {
                proxyInfo.setProxyIp(proxyDetails[1]);
                String userInfo = proxyDetails[0];
                if (null != userInfo) {
                    String[] userMessage = userInfo.split(":");
                    proxyInfo.setProxyUserName(userMessage[0]);
                    proxyInfo.setProxyPassword(userMessage[1]);
                }
            }

            proxyInfo.setProxyPort(Integer.valueOf(proxyPort));

            LOG.info("Build transport config info {}", proxyInfo);
            return proxyInfo;
        } catch (Exception e) {
            LOG.error("Build proxy info error {}", e);
        }
        return null;
    }

}
