/*
 * Static helpers that build string maps of context headers carrying an instance id, plus a user
 * name for the metastore context.
 */
package com.aliyun.odps.compiler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaDataClientHelper {

    private static final String INSTANCEID = "trace:instanceid";

    public static Map<String, String> getEnvContext(String instanceId) {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        ret.put(INSTANCEID, instanceId);
        return ret;
    }

    public static Map<String, String> getMetaStoreContext(String instanceId, String user) {
        // LinkedHashMap keeps insertion order, so the instance id entry comes before the user
        // entry.
        Map<String, String> ret = new LinkedHashMap<String, String>();
        ret.put("com.aliyun.odps.metastore.header.trace.instanceid", instanceId);
        ret.put("com.aliyun.odps.user.name", user);
        return ret;
    }
}
