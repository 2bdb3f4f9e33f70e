/*
 * Renews a project's external delegation token by passing the given items to the meta client. It
 * returns the Long the client reports, and the call is timed under a profiling metric. Any
 * exception raised while logging or renewing is wrapped in a MetaException, so callers only see
 * that type.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaExternalProjectTokenUpdater implements Updater<Project, String> {

    private static final Log LOG = LogFactory.getLog(MetaExternalProjectTokenUpdater.class);
    private MetaHiveClient client;

    @Inject
    public MetaExternalProjectTokenUpdater(MetaHiveClient client) {
        this.client = client;
    }

    @Override
    public Long update(Project parent, List<String> items) throws MetaException {
        String projectName = parent.getName();
        try (MetaProfiling ignored1 = MetaProfiling.meta(MetaMetrics.META_UPDATE_EXTERNAL_PROJECT_TOKEN, LOG)) {
            // A null items list is logged as 0 items but is still passed to the client as null,
            // not as an empty list.
            LOG.info(String.format("Try to load the external token of the project (%s) use (%d items)", projectName,
                items == null ? 0 : items.size()));
            // Only the number of items appears in the log line above, not what they contain.
            return client.renewExternalDelegationToken(projectName, items);
        } catch (Exception e) {
            // The cause is kept inside the MetaException, so the client's original error stays
            // reachable through getCause.
            throw new MetaException(e);
        }
    }
}
