/*
 * Keeps the client's current proxy and ZooKeeper server lists, loaded from a JSON config file, and
 * hands out proxy addresses in round-robin order. reload reads the file, parses it through
 * ProxyCluster and checks for a local cluster name. When the parsed cluster differs from the
 * stored one, it calls update. update refreshes heartbeat settings from ClusterInfo, reshuffles
 * the proxies, keeps the current proxy's position if that proxy is still listed, and reports proxy
 * or ZooKeeper changes to the ServiceCfgChange callback. Proxy fields are guarded by this object's
 * monitor, but zkList is replaced outside it.
 */
package com.aliyun.alsario.nuwa.client.naming.conf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.naming.client.ServiceDispatcher;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.FileUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientConfig {

    private static final Logger logger = LoggerFactory.getLogger(ClientConfig.class);

    private int proxyHeartbeatTimeout;

    private int proxyHeartbeatDelta;

    private List<String> proxyList;
    private List<String> zkList;

    /**
     * Starts at -1 so that the first getProxyServer pre-increments it to 0; with three proxies,
     * successive calls return indexes 0, 1, 2, 0, and so on.
     */
    private long proxyIndex = -1;

    private String clusterName = "";

    private ServiceDispatcher.ServiceCfgChange serviceCfgChange;

    private ProxyCluster cluster;

    private ClusterInfo clusterInfo;

    private String configFilePath;

    private byte[] oldContent;

    public ClientConfig(final ServiceDispatcher.ServiceCfgChange cfgChange) {
        this.serviceCfgChange = cfgChange;

        this.clusterInfo = new ClusterInfo(Constants.NUWA_CLUSTER_INFO_PATH);
    }

    public void setConfigFilePath(final String configFilePath) {
        this.configFilePath = configFilePath;
    }

    /**
     * The list is checked once without the lock and again inside it, because update may replace
     * proxyList between the two checks.
     */
    public String getProxyServer() {
        if (proxyList != null && !proxyList.isEmpty()) {
            synchronized (this) {
                if (proxyList.isEmpty())
                    return "";
                // Because the counter is a long, the modulo wraps it back into range; for example,
                // proxyIndex 7 with 3 proxies selects index 8 % 3 = 2.
                return proxyList.get((int) (++proxyIndex % proxyList.size()));
            }
        } else
            return "";
    }

    /**
     * Points the round-robin cursor at the given server, so the next getProxyServer returns the
     * proxy after it. For example, with [a, b, c], setting b makes the next call return c. An
     * unknown server leaves the cursor unchanged. proxyList must already be set by update.
     */
    public synchronized void setProxyServer(final String server) {
        for (int i = 0; i < proxyList.size(); i++)
            if (server.equals(proxyList.get(i)))
                proxyIndex = i;
    }

    /**
     * Returns the live list, not a copy, and returns null before the first update or when the list
     * is empty.
     */
    public List<String> getZkServers() {
        if (zkList != null && !zkList.isEmpty()) {
            synchronized (this) {
                return this.zkList;
            }
        } else
            return null;
    }

    /**
     * clusterName stays empty until update has run, so any earlier call throws.
     */
    public synchronized String getClusterName() throws ParameterInvalidException {
        if ("".equals(clusterName)) {
            logger.warn("cluster not found: {}", clusterName);
            throw new ParameterInvalidException("cluster not found:" + clusterName);
        }
        return clusterName;
    }

    public synchronized int getProxyHeartbeatTimeout() {
        return proxyHeartbeatTimeout;
    }

    public synchronized int getProxyHeartbeatDelta() {
        return proxyHeartbeatDelta;
    }

    public void setServiceCfgChange(final ServiceDispatcher.ServiceCfgChange serviceCfgChange) {
        this.serviceCfgChange = serviceCfgChange;
    }

    public void update(final ProxyCluster curCluster) {
        boolean proxyChanged;
        // The proxy the cursor points at is read before proxyList is replaced, so that its
        // position can be found again in the shuffled list.
        synchronized (this) {
            // update proxy conf
            String proxy = proxyIndex < 0 || proxyList.isEmpty() ? "" : proxyList.get((int) (proxyIndex % proxyList.size()));

            try {
                // A failed reload is only logged; the heartbeat values below then come from the
                // previously loaded map, or from the defaults if nothing was ever loaded.
                clusterInfo.reloadClusterInfo();
            } catch (final BaseException e) {
                logger.warn("clusterInfo load error", e);
            }

            proxyHeartbeatTimeout = clusterInfo.getProxyHeartbeatTimeout();
            proxyHeartbeatDelta = clusterInfo.getProxyHeartbeatDelta();

            clusterName = curCluster.getClusterName();
            proxyList = curCluster.getProxies();
            // The shuffle works in place on the list owned by curCluster, which reload then stores
            // as cluster.
            Collections.shuffle(proxyList);

            if (proxy.equals(""))
                proxyChanged = true;
            else {
                // The proxy counts as changed unless the old proxy is found in the new list; if it
                // is found, the cursor moves to its new position. The callback is fired after the
                // lock is released.
                proxyChanged = true;
                for (int i = 0; i < proxyList.size(); i++)
                    if (proxyList.get(i).equals(proxy)) {
                        proxyIndex = i;
                        proxyChanged = false;
                    }
            }
        }
        if (proxyChanged)
            serviceCfgChange.proxyCfgChange();

        // update zk conf
        List<String> oldZks = zkList;
        zkList = curCluster.getServers();
        // Sorting makes the comparison below ignore order; for example, old [a, b] and new [b, a]
        // both become [a, b], so no change is reported.
        Collections.sort(zkList);
        boolean zkChanged;
        // The first load always reports a change, while an empty new list never does.
        if (oldZks == null || oldZks.isEmpty())
            zkChanged = true;
        else if (zkList == null || zkList.isEmpty())
            zkChanged = false;
        else if (oldZks.size() == zkList.size()) {
            zkChanged = false;
            for (int i = 0; i < zkList.size(); i++)
                if (!zkList.get(i).equals(oldZks.get(i))) {
                    zkChanged = true;
                    break;
                }
        } else
            zkChanged = true;
        if (zkChanged)
            serviceCfgChange.zkCfgChange();
    }

    public void reload() throws ParameterInvalidException {
        byte buffer[] = FileUtil.readFileContent(configFilePath);
        if (null == buffer || buffer.length == 0 || Arrays.equals(oldContent, buffer))
            return;

        logger.warn("begin load config path: {}", configFilePath);

        JSONObject jsonObject = JSON.parseObject(buffer, JSONObject.class);

        /* 1. parse cluster got all cluster list */
        ProxyCluster curCluster = parseClusters(jsonObject);

        /* 2. get local cluster */
        String curLocalCluster = parseLocalCluster(jsonObject);

        // parseLocalCluster already throws on a missing name. update runs only when the parsed
        // cluster is unequal to the stored one, and the stored one is replaced afterward.
        if (curLocalCluster != null && !curLocalCluster.equals("")) {
            if (!curCluster.equals(cluster))
                update(curCluster);
            cluster = curCluster;
        } else {
            throw new ParameterInvalidException("localcluster not found in config " + configFilePath);
        }
    }

    private ProxyCluster parseClusters(final JSONObject jsonObject) throws ParameterInvalidException {
        return ProxyCluster.parseClusters(jsonObject);
    }

    private String parseLocalCluster(final JSONObject jsonObject) throws ParameterInvalidException {
        String localclusterName = (String) jsonObject.get("localcluster");
        if (localclusterName == null || localclusterName.length() == 0) {
            logger.error("no local cluster in config file {}", configFilePath);
            throw new ParameterInvalidException("can't find local cluster in config file");
        }

        return localclusterName;
    }
}
