package com.taobao.vipserver.client.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosts of one domain as seen for a cluster list and an env. HostReactor keeps one instance
 * per key and replaces its host list in place when the server's answer changes.
 */
public class Domain {

    private static final String SPLITER = "@@";

    private final String name;

    private final String clusters;

    private final String env;

    /**
     * Never null: it starts as an empty list, and setHosts turns a null argument into a new empty
     * list.
     */
    private volatile List<Host> hosts = new ArrayList<Host>();

    private volatile String specifiedURL;

    public Domain(String name, String clusters, String env) {
        this.name = name;
        // Nulls become "" so that getKey() matches the static getKey called with nulls. For
        // example, ("d", null, null) gives "d@@@@" either way.
        this.clusters = clusters == null ? "" : clusters;
        this.env = env == null ? "" : env;
    }

    /**
     * "dom@@clusters@@env", with empty parts for a missing cluster list or env.
     */
    public static String getKey(String name, String clusters, String env) {
        // The name is not defaulted; a null name is concatenated as the text "null".
        return name + SPLITER + (clusters == null ? "" : clusters) + SPLITER + (env == null ? "" : env);
    }

    public String getKey() {
        return getKey(name, clusters, env);
    }

    public String getName() {
        return name;
    }

    public String getClusters() {
        return clusters;
    }

    public String getEnv() {
        return env;
    }

    /**
     * Returns the held list itself, not a copy, so changes made by the caller are seen by every
     * reader.
     */
    public List<Host> getHosts() {
        return hosts;
    }

    public void setHosts(List<Host> hosts) {
        this.hosts = hosts == null ? new ArrayList<Host>() : hosts;
    }

    public String getSpecifiedURL() {
        return specifiedURL;
    }

    public void setSpecifiedURL(String specifiedURL) {
        this.specifiedURL = specifiedURL;
    }
}
