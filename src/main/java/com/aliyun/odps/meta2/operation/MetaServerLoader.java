/*
 * Fetches a server definition belonging to a tenant by passing the tenant's name and the server id
 * to the metastore client.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaServerLoader implements Loader<Server, Tenant> {

    private MetaHiveClient client;

    private static final Log LOG = LogFactory.getLog(MetaTableLoader.class);

    @Inject
    public MetaServerLoader(MetaHiveClient client) {
        this.client = client;
    }

    @Override
    public Server load(Tenant parent, String id) throws MetaException {
        // The profiling scope and the client call share one try, so any failure, including from
        // the profiling setup, is wrapped in MetaException.
        try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_SERVER, LOG)) {
            return client.getServer(parent.getName(), id);
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }
}
