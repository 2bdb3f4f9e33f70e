/*
 * Fetches the cluster description for one storage location as a Callable, so it can run on a
 * thread pool. call() rejects an empty location, puts the location with a trailing slash and the
 * original parameters into a fresh StorageDescriptor, builds a single-descriptor DataSet on the
 * given client, and returns its description, logging and rethrowing any failure.
 */
package com.aliyun.odps.metadata.client;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.metadata.common.MetadataException;

import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;

class GetClusterDescTask implements Callable<Clusterdescription.ClusterDesc> {
    private static final Log LOG = LogFactory.getLog(GetClusterDescTask.class);

    private StorageDescriptor mSD;
    private MetaServerClient mMetaServerClient;

    public GetClusterDescTask(StorageDescriptor sd, MetaServerClient client) {
        mSD = sd;
        mMetaServerClient = client;
    }

    @Override
    public Clusterdescription.ClusterDesc call() throws RuntimeException, MetadataException {
        String location = mSD.getLocation();
        if (StringUtils.isEmpty(location)) {
            throw new MetadataException("Dataset getClusterDesc failed since location is empty");
        }

        DataSet.Builder dsBuilder = new DataSet.Builder();
        dsBuilder.metaserverClient(mMetaServerClient);

        // Normalize the path so that it ends with '/'
        String normalizedLocation = normalizeLocation(location);
        // A new descriptor is filled so the caller's descriptor keeps its original location.
        StorageDescriptor sd = new StorageDescriptor();
        sd.setLocation(normalizedLocation);
        sd.setParameters(mSD.getParameters());
        dsBuilder.addStorageDescriptor(sd);

        DataSet dsClient = dsBuilder.build();
        try {
            return dsClient.getDataDescription();
        }
        catch (RuntimeException e) {
            LOG.error("DataSet get data description failed: " + e.toString());
            throw e;
        }
        catch(Exception e) {
            LOG.error("Unexpected exception e" + e.toString());
            throw e;
        }
    }

    private String normalizeLocation(String location) {
        if (!location.endsWith("/")) {
            // /warehouse/t1 becomes /warehouse/t1/; a path already ending in / comes back
            // unchanged.
            location += "/";
        }
        return location;
    }
}
