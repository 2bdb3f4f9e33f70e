/*
 * Fetches the HBO plan with the given id for a project from the meta client, timed under the
 * META_GET_HBO metric. Any exception is wrapped in a MetaException.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaHboPlanLoader implements Loader<HboPlan, Project> {
    private static final Log LOG = LogFactory.getLog(MetaHboPlanLoader.class);
    private MetaHiveClient client;

    @Inject
    public MetaHboPlanLoader(MetaHiveClient client) {
        this.client = client;
    }

    @Override
    public HboPlan load(Project parent, String id) throws MetaException {
        try (MetaProfiling ignored1 = MetaProfiling.meta(MetaMetrics.META_GET_HBO, LOG)) {
            // The client's result is returned as is, with no placeholder substituted, unlike the
            // function loader.
            return client.getHBOPlan(parent.getName(), id);
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }
}
