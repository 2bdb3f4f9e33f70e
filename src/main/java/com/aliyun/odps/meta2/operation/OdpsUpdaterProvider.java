/*
 * Maps update-operation names to injected Updater instances, the write-side counterpart of the
 * loader registry. getOperation returns the updater for a key, or null if none is registered.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Table;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;

public class OdpsUpdaterProvider implements UpdateProvider {

  final ImmutableMap<String, Updater> updaters;

  @Inject
  public OdpsUpdaterProvider(@Named("aop.table.userstat.value.updater")
                             Updater<Table, String> tableUserstatValueUpdater,
                             @Named("aop.project.token.updater")
                             Updater<Project, String> externalProjectTokenUpdater){
    // Keys are the binding names without "aop." and ".updater". Because the map holds raw Updater
    // values, callers cast to Updater<parent, data>, e.g. Updater<Table, String> for
    // "table.userstat.value".
    updaters = ImmutableMap.<String, Updater>builder()
        .put("table.userstat.value", tableUserstatValueUpdater)
        .put("project.token", externalProjectTokenUpdater)
        .build();
  }

  public Updater getOperation(String type) {
    return updaters.get(type);
  }
}
