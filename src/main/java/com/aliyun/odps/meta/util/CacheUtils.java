/*
 * Wraps a native cache library and converts between its JSON strings and Java objects. Cache
 * records and distribution info are stored natively as JSON, and Gson serializes Cache objects on
 * the way in and parses them on the way out. The native library loads when the class is
 * initialized, before any method can run. removeCache reads the stored record first so that it can
 * drop both the cached data and the info entry.
 */
package com.aliyun.odps.meta.util;

import com.aliyun.odps.meta.model.Cache;
import com.aliyun.odps.meta.model.CacheDistributionInfo;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.List;

public class CacheUtils {

    static {
        System.loadLibrary("planner_cache_utils");
    }

    protected static native String getCacheInfo(String cacheName);

    public static native boolean hasCache(String cacheName);

    protected static native void putCacheInfo(String cacheName, String CacheInfo);

    protected static native void pinCacheInfo(String cacheName, String CacheInfo, boolean overwrite, boolean pin);

    protected static native String getCacheDistributionInfo(String groupNames);

    private static native void removeCacheInfo(String cacheName);

    private static native void removeCacheData(String cacheDataPrefix);

    public static CacheDistributionInfo getCacheDistributionInfo(List<String> groupsNames) {
        // Group names are joined with ";" into one argument, so ["g1","g2"] is passed as "g1;g2".
        String cacheInfoStr = getCacheDistributionInfo(String.join(";", groupsNames));
        Gson gson = new Gson();
        return gson.fromJson(cacheInfoStr, CacheDistributionInfo.class);
    }

    public static Cache getCache(String cacheName) throws ParseException {
        String cacheInfo = getCacheInfo(cacheName);
        Gson gson = new Gson();
        Cache info = gson.fromJson(cacheInfo, Cache.class);
        // A record lacking any required field is treated as absent and yields null; Gson also
        // yields null when the native call returns null.
        if (info != null && info.getJobId() != null && info.getTaskName() != null &&
            info.getFiles() != null && info.getRowCount() != null && info.getSize() != null) {
            // The name comes from the lookup key, not from the stored JSON.
            info.setName(cacheName);
            return info;
        }
        return null;
    }


    public static String getCacheStr(String cacheName) {
        return getCacheInfo(cacheName);
    }

    public static void putCache(String cacheName, Cache cache) {
        Gson gson = new Gson();
        putCacheInfo(cacheName, gson.toJson(cache));
    }

    public static void removeCache(String name) {
        try {
            Cache oldCache = getCache(name);
            if (oldCache != null) {
                String oldJobId = oldCache.getJobId();
                // The data prefix is the name without one trailing slash, then "_" and the job id,
                // so "t/p/" with job "J1" gives "t/p_J1".
                String cacheDataPrefix = name.endsWith("/") ? name.substring(0, name.length() - 1) + "_" + oldJobId : name + "_" + oldJobId;
                removeCacheData(cacheDataPrefix);
            }
        } catch (Exception e) {
        }

        // Any failure in reading the record or deleting data was ignored above, so the info entry
        // is still removed.
        removeCacheInfo(name);
    }

    public static void putCache(String cacheName, String CacheInfo) {
        putCacheInfo(cacheName, CacheInfo);
    }

    public static void pinCache(String cacheName, String cacheInfo, boolean overwrite, boolean pin) {
        pinCacheInfo(cacheName, cacheInfo, overwrite, pin);
    }

}
