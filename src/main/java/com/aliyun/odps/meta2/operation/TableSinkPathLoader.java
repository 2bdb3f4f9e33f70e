/*
 * Resolves the storage path a table write should go to. The token is a JSON-encoded TableSinkInfo,
 * and its partition spec is copied into an ordered map. The MetaHiveClient is then asked for the
 * overwrite or append location of the parent project's table in the running cluster. The whole
 * call is timed by a MetaProfiling scope that closes when load returns or throws.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.JsonUtils;
import com.aliyun.odps.meta2.TableSinkInfo;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.common.collect.Maps;
import com.google.common.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableSinkPathLoader implements Loader<String, Project> {

  private static final Log LOG = LogFactory.getLog(MetaProjectSettingLoader.class);
  private MetaHiveClient client;
  /**
   * Optional injection: when no "metaservice.running.cluster" binding exists, the field keeps its
   * initializer, and that value is what gets passed to the client.
   */
  @Inject(optional = true)
  @Named("metaservice.running.cluster")
  private String clusterName = "";

  @Inject
  public TableSinkPathLoader(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public String load(Project parent, String token) throws MetaException {
    try(MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_TABLE_SINK_PATH, LOG)) {
      TableSinkInfo sinkInfo = JsonUtils.fromJson(token, new TypeToken<TableSinkInfo>(){}.getType());
      Map<String, String> partSpec = null;
      // partSpec stays null when the sink has no partition spec, so the client receives null for
      // non-partitioned writes. Otherwise the keys are copied in the spec's own order into a
      // LinkedHashMap, which keeps the partition column order.
      if (sinkInfo.getPartSpec() != null) {
        partSpec = Maps.newLinkedHashMap();
        for (String key : sinkInfo.getPartSpec().keys()) {
          partSpec.put(key, sinkInfo.getPartSpec().get(key));
        }
      }
      // The overwrite flag alone chooses which client call resolves the location; the same
      // cluster, project, table and spec go to either call.
      if (sinkInfo.isOverwrite()) {
        return client.getTableLocation4OverWrite(this.clusterName, parent.getProject(), sinkInfo.getTableName(), partSpec);
      } else {
        return client.getTableLocation4Append(this.clusterName, parent.getProject(), sinkInfo.getTableName(), partSpec);
      }
    }
  }
}
