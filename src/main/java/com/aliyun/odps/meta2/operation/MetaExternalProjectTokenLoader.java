/*
 * Fetches the external delegation token strings of a project from the meta client, timing the call
 * under a profiling metric. Only list is overridden. The predicate argument is not used, and the
 * client's result is returned as given. Any exception, checked or unchecked, is wrapped in a
 * MetaException.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaExternalProjectTokenLoader implements Loader<String, Project> {

    private MetaHiveClient client;
    private static final Log LOG = LogFactory.getLog(MetaExternalProjectTokenLoader.class);
    @Inject
    public MetaExternalProjectTokenLoader(MetaHiveClient client) {
        this.client = client;
    }

    @Override
    public Iterable<String> list(Project parent, Predicate<String> predicate) throws MetaException {
        String projectName = parent.getName();
        try (MetaProfiling ignored1 = MetaProfiling.meta(MetaMetrics.META_GET_EXTERNAL_PROJECT_TOKEN, LOG)) {
            LOG.info(String.format("Try to update the external token of the project (%s)", projectName));
            // The token is looked up by project name alone, so projects sharing a name get the
            // same result.
            return client.getExternalDelegationToken(projectName);
        } catch (Exception e) {
            throw new MetaException(e);
        }
    }
}
