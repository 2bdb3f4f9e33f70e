/*
 * Loads a named cache description through CacheUtils as JSON and hands a complete one to
 * MetaMarshaller for conversion into the compiler's Cache. Lookup, existence check and removal all
 * go through CacheUtils, and close has nothing to release.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.CacheUtils;
import com.google.gson.Gson;
import com.google.inject.Inject;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JniCacheClient implements CacheClient {

    private static final Logger LOG = LoggerFactory.getLogger(JniCacheClient.class);

    private MetaMarshaller metaMarshaller;

    @Inject
    public JniCacheClient(MetaMarshaller metaMarshaller) {
        this.metaMarshaller = metaMarshaller;
    }

    /**
     * Returns null, instead of throwing, when the JSON parses to null or lacks a job ID, task
     * name, files, row count or size. Any other failure, including parse errors, is rethrown
     * wrapped in MetaException.
     */
    @Override
    public Cache getCache(String cacheName) {
        try {
            String cacheStr = CacheUtils.getCacheStr(cacheName);
            Gson gson = new Gson();
            com.aliyun.odps.meta.model.Cache model = gson.fromJson(cacheStr, com.aliyun.odps.meta.model.Cache.class);
            if (model == null
                || model.getJobId() == null
                || model.getTaskName() == null
                || model.getFiles() == null
                || model.getRowCount() == null
                || model.getSize() == null) {
                return null;
            }
            return metaMarshaller.unMarshallCache(model);
        } catch (Exception e) {
            throw new com.aliyun.odps.meta.exception.MetaException(e);
        }
    }

    @Override
    public boolean hasCache(String cacheName) {
        // Checks the name with ":0" appended, while getCache and deleteCache use the bare name.
        return CacheUtils.hasCache(cacheName + ":0");
    }

    @Override
    public void deleteCache(String cacheName) {
        // Removal failures are logged as warnings and not propagated to the caller.
        try {
            CacheUtils.removeCache(cacheName);
        } catch (Exception ignore){
            LOG.warn(ignore.getMessage());
        }
    }

    @Override
    public void close() throws IOException {

    }
}
