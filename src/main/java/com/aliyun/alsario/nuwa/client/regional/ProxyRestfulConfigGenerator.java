/*
 * Fetches a cluster's config over HTTP from a proxy, checks the JSON envelope, and hands its Data
 * object to a ConfigFormater for the shared refresh flow in RestfulConfigGenerator. The
 * constructor builds the request URL once, and only when enabled. downloadAndSerialize then
 * requests that URL with retries and requires Code "0" and a non-empty Data object. validate
 * decides whether the formatted text should replace the current file.
 */
package com.aliyun.alsario.nuwa.client.regional;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.HttpUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyRestfulConfigGenerator extends RestfulConfigGenerator {

    private static final Logger logger = LoggerFactory.getLogger(ProxyRestfulConfigGenerator.class);
    private String proxyDNS;

    private String requestURL;

    private ConfigFormater configFormater;

    public ProxyRestfulConfigGenerator(String localcluster, String nuwaConfigFilePath, boolean enabled, ConfigFormater configFormater) {
        super(localcluster, nuwaConfigFilePath, enabled);
        this.configFormater = configFormater;
        if (enabled) {
            initializeRestfulConfig();
        }
    }

    /**
     * Builds proxyDNS plus "getconfig?cluster=" plus the cluster, adding a slash only when one is
     * missing, so a base of "x" or "x/" both yield "x/getconfig?cluster=c1". With an empty proxy
     * constant, requestURL stays null.
     */
    private void initializeRestfulConfig() {
        StringBuilder stringBuilder = new StringBuilder();
        proxyDNS = Constants.NUWA_CLIENT_HTTPPROXY_DNS;
        if (proxyDNS.isEmpty()) {
            return;
        }
        stringBuilder.append(proxyDNS);
        if (!proxyDNS.endsWith("/")) {
            stringBuilder.append("/");
        }
        stringBuilder.append("getconfig")
                .append("?")
                .append("cluster=")
                .append(localcluster);

        requestURL = stringBuilder.toString();
        logger.info("get config from proxy URL {}", requestURL);
    }

    @Override
    protected String downloadAndSerialize()
            throws ParameterInvalidException {
        String content = null;
        // With retryCnt at 6, the post-decrement check passes six times, so the request is tried
        // up to seven times, sleeping ten seconds after each null response, including the last
        // one.
        int retryCnt = 6;
        do {
            content = HttpUtil.get(requestURL);
            if (content != null) {
                break;
            } else {
                logger.warn("get config from proxy failed code ,retry = {}", retryCnt);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    logger.warn("InterruptedException", e);
                }
            }

        } while (retryCnt-- > 0);
        // A null after all attempts and an empty body are both reported as an empty config.
        if (content == null || content.isEmpty()) {
            throw new ParameterInvalidException("config from proxy is empty");
        }
        JSONObject jsonMap = null;
        try {
            jsonMap = JSONObject.parseObject(content);
        }

        catch (JSONException e) {
            logger.warn("download from proxy parse error:{}, content = {}", e.getMessage(), content);
            throw new ParameterInvalidException("parse nuwa config failed");
        }

        // The proxy wraps the config in an envelope: Code must be exactly the string "0", and the
        // payload sits under Data.
        String code = jsonMap.getString("Code");

        if (code == null) {
            throw new ParameterInvalidException("no Code in config " + content);
        }
        if (!code.equals("0")) {
            logger.warn("http proxy error Code {}, content = {}", code, content);
            throw new ParameterInvalidException("error Code from http proxy server , code = " + code);
        }

        try {
            JSONObject data = jsonMap.getJSONObject("Data");
            if (data == null || data.isEmpty()) {
                throw new ParameterInvalidException("no data in config, content = {}" + content);
            }

            return configFormater.serialize(data);

        }
        catch (JSONException e) {
            throw new ParameterInvalidException("data in wrong format:" + content);
        }

    }

    /**
     * Accepts the new text when the current file is empty and the new one is not, and rejects any
     * empty update. Otherwise it accepts only a change: "a" to "a" is rejected, while "a" to "b"
     * is accepted.
     */
    @Override
    protected boolean validate(String from, String to) {
        if (from.isEmpty() && !to.isEmpty()) {
            return true;
        }
        if (to.isEmpty()) {
            return false;
        }
        else {
            return !from.equals(to);
        }
    }

}
