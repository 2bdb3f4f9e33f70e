/*
 * Downloads a project resource into a shared cache through the JNI meta client, using the injected
 * task helper handle and scratch directory. A null project name falls back to the injected default
 * project.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.FileUtils;
import com.aliyun.odps.meta.client.jni.MetaClientJni;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JniResourceScriptClient implements ResourceScriptClient {

    private static final Logger LOG = LoggerFactory.getLogger(JniResourceScriptClient.class);

    private MetaClientJni client;
    private String defaultProjectName;
    private long taskResourceHelperHandler;
    private String scratchdir;

    @Inject
    public JniResourceScriptClient(@Named("meta.default.project") String defaultProjectName,
                                   @Named("task.resource.helper.handler") String taskResourceHelperHandler,
                                   @Named("metaservice.scratchdir") String scratchdir) {
        this.defaultProjectName = defaultProjectName;
        // The injected handle arrives as a string and is parsed here, so a non-numeric value makes
        // construction fail with NumberFormatException.
        this.taskResourceHelperHandler = Long.parseLong(taskResourceHelperHandler);
        this.scratchdir = scratchdir;
    }

    private MetaClientJni getClient() {
        if (client == null) {
            client = new MetaClientJni();
        }
        return client;
    }

    @Override
    public String downloadResource(String projectName, String resourceName) {
        if (projectName == null) {
            projectName = defaultProjectName;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Download Resource: %s.%s", projectName, resourceName));
        }
        // Creates the RESOURCES folder under the scratch directory before the native call, which
        // is given only the scratch directory itself.
        FileUtils.mkdirs(Paths.get(scratchdir, "RESOURCES").toFile().getAbsolutePath());
        // Returns whatever string the native download call produces for this handle, project,
        // resource and directory.
        return getClient().OnDownloadFileToSharedCache(taskResourceHelperHandler, projectName, resourceName, scratchdir);
    }

}
