/*
 * Gathers every injected metadata loader under a short string key, so callers can pick one at run
 * time with getOperation instead of depending on each loader type. Guice supplies each loader
 * through its @Named binding. The constructor puts them all into one immutable map, and
 * getOperation is a plain lookup into it. The map is filled once during construction and never
 * changed after that. A Loader is typed as Loader<result, parent>, but the map stores raw Loader
 * values, so a caller must know which types go with the key it asks for.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tenant;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;

/**
 * Registry of loaders keyed by operation name; it holds no state beyond the map built in the
 * constructor.
 */
public class OdpsLoaderProvider implements LoaderProvider {

  /**
   * Key-to-loader map. The raw Loader value type erases each loader's result and parent types, so
   * the caller must cast what getOperation returns; for example, the "table.sinkpath" entry is a
   * Loader<String, Project>.
   */
  final ImmutableMap<String, Loader> loaders;

  @Inject
  public OdpsLoaderProvider(@Named("aop.project.loader") Loader<Project, Odps> projectLoader,
                            @Named("aop.table.loader") Loader<Table, Project> tableLoader,
                            @Named("aop.metadata.column.loader")
                            Loader<ColumnMetaData, MetaData> cmLoader,
                            @Named("aop.cluster.loader")
                            Loader<Boolean, Cluster> clusterLoader,
                            @Named("aop.file.meta.loader")
                            Loader<Boolean, Cluster> fileMetaLoader,
                            @Named("aop.partition.loader")
                            Loader<Partition, Table> partitionLoader,
                            @Named("aop.hboplan.loader")
                            Loader<HboPlan, Project> hboLoader,
                            @Named("aop.resource.loader")
                            Loader<Resource, Project> resourceLoader,
                            @Named("aop.function.loader")
                            Loader<Function, Project> functionLoader,
                            @Named("aop.resource.script.loader")
                            Loader<String, Resource> scriptLoader,
                            @Named("aop.cache.loader")
                            Loader<Cache, Odps> cacheLoader,
                            @Named("aop.project.setting.loader")
                            Loader<String, Project> settingLoader,
                            @Named("aop.metadata.byte.loader")
                            Loader<Long, MetaData> byteLoader,
                            @Named("aop.metadata.has.data.loader")
                            Loader<Boolean, MetaData> hasDataLoader,
                            @Named("aop.table.location.loader")
                            Loader<String, Table> tableLocationLoader,
                            @Named("aop.partition.location.loader")
                            Loader<String, Partition> partitionLocationLoader,
                            @Named("aop.table.data.loader")
                            Loader<Boolean, Table> tableDataLoader,
                            @Named("aop.partition.data.loader")
                            Loader<Boolean, Partition> partitionDataLoader,
                            @Named("aop.partition.inner.loader")
                            Loader<org.apache.hadoop.hive.metastore.api.Partition, Partition> partitionInnerLoader,
                            @Named("aop.table.inner.loader")
                            Loader<org.apache.hadoop.hive.metastore.api.Table, Table> tableInnerLoader,
                            @Named("aop.partition.check.loader")
                            Loader<Object, Table> partitionCheckLoader,
                            @Named("aop.table.sinkpath.loader")
                            Loader<String, Project> tableSinkpathLoader,
                            @Named("aop.aligned.boundary.loader")
                            Loader<Cluster.BucketBoundaryList, Cluster> alignedBoundaryLoader,
                            @Named("aop.metadata.correlative.column.loader")
                            Loader<CorrelativeColumnMetaData, MetaData> ccmLoader,
                            @Named("aop.metadata.table.lsn.loader")
                                Loader<String, Table> lsnLoader,
                            @Named("aop.resultcache.loader")
                            Loader<Boolean, Odps> resultCacheLoader,
                            @Named("aop.table.partitionclusters.loader")
                                Loader<Boolean, Table> partitionClustersLoader,
                            @Named("aop.project.token.loader")
                                Loader<String, Project> externalProjectTokenLoader,
                            @Named("aop.project.tenantid.loader")
                                Loader<String, Project> projectTenantLoader,
                            @Named("aop.tenant.loader")
                                Loader<Tenant, Odps> tenantOdpsLoader,
                            @Named("aop.server.loader")
                                Loader<Server, Tenant> serverTenantLoader,
                            @Named("aop.networklink.loader")
                                Loader<NetworkLink, OdpsEntity> networkLinkLoader) {
    // ImmutableMap.Builder rejects a duplicate key or a null loader when build() runs, so adding
    // an entry under an existing key makes construction fail. Insertion order is kept as the map's
    // iteration order.
    loaders = ImmutableMap.<String, Loader>builder()
        .put("project", projectLoader)
        .put("table", tableLoader)
        .put("metadata.column", cmLoader)
        .put("cluster", clusterLoader)
        .put("file.meta", fileMetaLoader)
        .put("partition", partitionLoader)
        .put("hboplan", hboLoader)
        .put("resource", resourceLoader)
        .put("function", functionLoader)
        .put("resource.script", scriptLoader)
        .put("cache", cacheLoader)
        .put("project.setting", settingLoader)
        .put("metadata.byte", byteLoader)
        .put("metadata.has.data", hasDataLoader)
        .put("table.location", tableLocationLoader)
        .put("partition.location", partitionLocationLoader)
        .put("table.data", tableDataLoader)
        .put("table.partitionclusters", partitionClustersLoader)
        .put("partition.data", partitionDataLoader)
        .put("partition.inner", partitionInnerLoader)
        .put("table.inner", tableInnerLoader)
        .put("partition.check", partitionCheckLoader)
        .put("table.sinkpath", tableSinkpathLoader)
        .put("aligned.boundary", alignedBoundaryLoader)
        .put("metadata.correlative.column", ccmLoader)
        .put("table.lsn", lsnLoader)
        .put("resultcache", resultCacheLoader)
        .put("tenant", tenantOdpsLoader)
        .put("server", serverTenantLoader)
        .put("project.token", externalProjectTokenLoader)
        .put("project.tenantid", projectTenantLoader)
        .put("networklink", networkLinkLoader)
        .build();
  }

  /**
   * Returns the loader registered under type, or null when the key is unknown; no fallback or
   * prefix matching is done.
   */
  public Loader getOperation(String type) {
    return loaders.get(type);
  }
}
