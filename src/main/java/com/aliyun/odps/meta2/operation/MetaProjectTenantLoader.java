/*
 * Resolves the name of the tenant that owns a project for a given user through the metastore
 * client; a missing tenant is reported as MetaException, as are all client failures.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaProjectTenantLoader implements Loader<String, Project> {

    private MetaHiveClient client;

    private static final Log LOG = LogFactory.getLog(MetaExternalProjectTokenLoader.class);

    @Inject
    public MetaProjectTenantLoader(MetaHiveClient client) {
        this.client = client;
    }

    @Override
    public String load(Project parent, String userName) throws MetaException {
        String projectName = parent.getName();
        try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PROJECT_TENANT, LOG)) {
            // This is logged at info level on every call.
            LOG.info(String.format("Get tenant of project (%s)", projectName));
            Tenant tenant = client.getTenant(projectName, userName);
            if (tenant == null) {
              // This exception is thrown inside the try and caught by the catch below, so the
              // caller receives a MetaException whose cause is this one.
              throw new MetaException("Cannot find tenant for project: " + projectName);
            }
            return tenant.getName();
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }
}
