/*
 * Looks up one SQL setting of a project through the metastore client, timed under
 * META_GET_PROJECT_SETTING.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaProjectSettingLoader implements Loader<String, Project> {

  private static final Log LOG = LogFactory.getLog(MetaProjectSettingLoader.class);

  private MetaHiveClient client;


  @Inject
  public MetaProjectSettingLoader(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public String load(Project parent, String id) throws MetaException {
    // Unlike most loaders here, there is no catch, so client exceptions propagate unwrapped.
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_PROJECT_SETTING, LOG)) {
      // The id is the setting key, and the project is identified by the parent's name.
      return client.getProjectSqlSetting(parent.getName(), id);
    }
  }
}
