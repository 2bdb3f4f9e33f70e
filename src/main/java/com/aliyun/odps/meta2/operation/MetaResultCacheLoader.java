/*
 * Reports through CacheClient whether a result cache exists for a group name, timed under
 * META_RESULT_CACHE.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.CacheClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaResultCacheLoader implements Loader<Boolean, Odps> {
    private CacheClient cacheClient;

    private static final Log LOG = LogFactory.getLog(MetaResultCacheLoader.class);

    @Inject
    public MetaResultCacheLoader(CacheClient cacheClient) {
        this.cacheClient = cacheClient;
    }

    @Override
    public Boolean load(Odps parent, String groupName) throws MetaException {
        try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_RESULT_CACHE, LOG)) {
            // A failure becomes MetaException instead of false, so an error is never mistaken for
            // an absent cache.
            return cacheClient.hasCache(groupName);
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }

}
