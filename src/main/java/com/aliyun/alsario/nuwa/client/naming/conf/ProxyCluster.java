/*
 * Represents one cluster's name, ZooKeeper server addresses and proxy addresses as parsed from the
 * config JSON. parseClusters trims and validates every address and rejects the whole config if any
 * entry fails. equals compares all three fields, which is how ClientConfig decides whether a
 * reload changed anything.
 */
package com.aliyun.alsario.nuwa.client.naming.conf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyCluster {

    private static final Logger logger = LoggerFactory.getLogger(ProxyCluster.class);

    private String clusterName;
    private List<String> servers;
    private List<String> proxies;

    private ProxyCluster(final String name, final List<String> servers, final List<String> proxies) {
        this.clusterName = name;
        this.servers = servers;
        this.proxies = proxies;
    }

    public String getClusterName() {
        return clusterName;
    }

    public List<String> getServers() {
        return servers;
    }

    public List<String> getProxies() {
        return proxies;
    }

    private static final Pattern hostPattern = Pattern.compile("^[0-9]+[.][0-9]+[.][0-9]+[.][0-9]+:[0-9]+$");

    private static boolean matchHostPort(final String host) {
        Matcher matcher = hostPattern.matcher(host);
        if (matcher.find())
            return true;
        else
            return false;
    }

    public static ProxyCluster parseClusters(final JSONObject jsonObject) throws ParameterInvalidException {
        if (jsonObject.isEmpty()) {
            logger.error("no cluster in config file");
            throw new ParameterInvalidException("no cluster");
        }

        // The name is not validated here and may be null; ClientConfig checks it separately.
        String clusterName = jsonObject.getString("localcluster");

        JSONArray nuwaArray = jsonObject.getJSONArray("server");
        // The list is sized to the array, and entries keep the order in which they appear in the
        // JSON.
        List<String> serverlist = new ArrayList<String>(nuwaArray.size());
        for (Object host : nuwaArray) {
            String tripHost = ((String) host).trim();
            if (matchHostPort(tripHost)) {
                serverlist.add(tripHost);
            } else {
                logger.warn("cluster: {}, ipport not valid:{}", clusterName, tripHost);
                throw new ParameterInvalidException("parse cluster encounter ip:port now valid");
            }

        }
        JSONArray proxyArray = jsonObject.getJSONArray("proxy");
        List<String> proxylist = new ArrayList<String>(proxyArray.size());
        for (Object host : proxyArray) {
            String tripHost = ((String) host).trim();
            if (matchHostPort(tripHost)) {
                proxylist.add(tripHost);
            } else {
                logger.warn("cluster: {}, ipport not valid:{}", clusterName, tripHost);
                throw new ParameterInvalidException("parse cluster encounter ip:port now valid");
            }
        }

        return new ProxyCluster(clusterName, serverlist, proxylist);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ProxyCluster))
            return false;

        ProxyCluster that = (ProxyCluster) o;

        // Each field is compared null-safely; two null names count as equal.
        if (clusterName != null ? !clusterName.equals(that.clusterName) : that.clusterName != null)
            return false;
        if (servers != null ? !servers.equals(that.servers) : that.servers != null)
            return false;
        // List equality depends on order, so the same proxies listed in a different order make the
        // clusters unequal.
        return proxies != null ? proxies.equals(that.proxies) : that.proxies == null;
    }
}
