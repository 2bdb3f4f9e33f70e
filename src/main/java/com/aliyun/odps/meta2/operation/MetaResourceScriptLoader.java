/*
 * Downloads a resource's content as a string through ResourceScriptClient; it is profiled as a JNI
 * call rather than a metastore call.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.ResourceScriptClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaResourceScriptLoader implements Loader<String, Resource> {

    private ResourceScriptClient client;

    private static final Log LOG = LogFactory.getLog(MetaResourceScriptLoader.class);


    @Inject
    public MetaResourceScriptLoader(ResourceScriptClient client) {
        this.client = client;
    }

    @Override
    public String load(Resource parent, String id) throws MetaException {
        // There is no catch, so client exceptions propagate as thrown; the resource is identified
        // by the parent's project and name.
        try (MetaProfiling ignore = MetaProfiling.jni(MetaMetrics.JNI_GET_RESOURCE, LOG)) {
            return client.downloadResource(parent.getProject(), parent.getName());
        }
    }
}
