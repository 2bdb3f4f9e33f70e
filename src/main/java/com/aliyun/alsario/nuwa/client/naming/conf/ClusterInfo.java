/*
 * Supplies tuning values read from a JSON cluster-info file, each with a fallback constant. Until
 * reloadClusterInfo loads a file, the map is empty, so every getter returns its default. Heartbeat
 * values are accepted only between minTimeout and maxTimeout inclusive, while the ZooKeeper renew
 * values are used as found.
 */
package com.aliyun.alsario.nuwa.client.naming.conf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.FileUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterInfo {

    private static final Logger logger = LoggerFactory.getLogger(ClusterInfo.class);

    private int minTimeout;

    private int maxTimeout;

    private String fileName;
    private JSONObject jsonMap;

    public ClusterInfo(final String fileName) {
        this.fileName = fileName;

        minTimeout = 1000;
        maxTimeout = 60000;

        jsonMap = new JSONObject();
    }

    public int getProxyHeartbeatTimeout() {
        // getIntValue gives 0 for a missing key, which falls below minTimeout and so selects the
        // default. For example, 500 also gives the default, while 30000 is returned unchanged.
        final int proxyHeartbeatTimeout = jsonMap.getIntValue("NUWA_PROXY_HEARTBEAT_TIMEOUT");
        if (proxyHeartbeatTimeout < minTimeout || proxyHeartbeatTimeout > maxTimeout)
            return Constants.NUWA_CLIENT_SESSION_TIMEOUT;
        else
            return proxyHeartbeatTimeout;
    }

    public int getProxyHeartbeatDelta() {
        final int proxyHeartbeatDelta = jsonMap.getIntValue("NUWA_PROXY_HEARTBEAT_DELTA");
        if (proxyHeartbeatDelta < minTimeout || proxyHeartbeatDelta > maxTimeout)
            return Constants.NUWA_CLIENT_SESSION_TIMEOUT;
        else
            return proxyHeartbeatDelta;
    }

    
    public int getClientRenewZKTimeout() {
        // There is no range check here; any present value, even zero or negative, is returned.
        final Integer renewZKRPCTimeout = jsonMap.getInteger("NUWA_CLIENT_RENEW_ZK_TIMEOUT");
        if (renewZKRPCTimeout != null)
            return renewZKRPCTimeout;
        else
            return Constants.NUWA_CLIENT_RPC_TIMEOUT_FOR_RENEW_ZK;
    }

    public int getMinDelayForRenewZK() {
        final Integer renewZKDelay = jsonMap.getInteger("NUWA_MIN_DELAY_FOR_RENEW_ZK");
        if (renewZKDelay != null)
            return renewZKDelay;
        else
            return Constants.NUWA_CLIENT_MIN_INTERVAL_FOR_RENEW_ZK;
    }

    
    /**
     * A missing key yields false.
     */
    public boolean getCheckZKEmptyFlag() {
        Boolean checkZKEmptyFlag = jsonMap.getBoolean("DISABLECHECKZK_FLAG");
        if (checkZKEmptyFlag != null)
            return checkZKEmptyFlag;
        else
            return false;
    }

    /**
     * A missing file keeps the previously loaded map. An empty or unparsable file throws, and the
     * map is left as it was.
     */
    public void reloadClusterInfo() throws ParameterInvalidException {
        File clusterInfoFile = new File(fileName);
        if (!clusterInfoFile.exists()) {
            return;
        }
        jsonMap = readClusterInfoJson(fileName);
    }

    private JSONObject readClusterInfoJson(final String fileName) throws ParameterInvalidException {
        logger.warn("begin load cluster info path: {}", fileName);
        byte buffer[] = FileUtil.readFileContent(fileName);
        if (null == buffer || buffer.length == 0) {
            throw new ParameterInvalidException("Nothing in nuwa config file " + fileName);
        }

        try {
            return JSON.parseObject(buffer, JSONObject.class);
        } catch (JSONException e) {
            throw new ParameterInvalidException("Parse nuwa config file " + fileName + "failed (invalid json file)");
        }
    }

}
