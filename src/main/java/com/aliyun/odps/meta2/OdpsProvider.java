/*
 * Builds the metadata layer as a Guice injector and returns it wrapped in an OdpsWrapperImpl. A
 * mode string in the supplied properties selects one of several modules. Every module runs the
 * same base configure method. That method binds entity interfaces to model classes, registers
 * method interceptors for @Load, @Update and @Delete, binds each named loader, updater and deleter
 * type to an implementation class, and binds each client interface to a backend. The subclasses
 * differ mainly in the client map they pass up, which replaces the default backend for some client
 * interfaces. Each call builds a fresh injector, so singletons belong to one call and are not
 * shared across calls.
 */
package com.aliyun.odps.meta2;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.MaterializedViewInfo;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.PartitionSnapshotVersion;
import com.aliyun.odps.compiler.meta.PassThroughAttr;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.ReverseAccessAttr;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.meta2.aop.Delete;
import com.aliyun.odps.meta2.aop.DeleteInterceptor;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.aop.LoadInterceptor;
import com.aliyun.odps.meta2.aop.Update;
import com.aliyun.odps.meta2.aop.UpdateInterceptor;
import com.aliyun.odps.meta2.client.LocalClient;
import com.aliyun.odps.meta2.client.RestMockClient;
import com.aliyun.odps.meta2.client.meta.CacheClient;
import com.aliyun.odps.meta2.client.meta.ClusterMetaClient;
import com.aliyun.odps.meta2.client.meta.ClusterMetaClientWrapper;
import com.aliyun.odps.meta2.client.meta.CupidClient;
import com.aliyun.odps.meta2.client.meta.JniCacheClient;
import com.aliyun.odps.meta2.client.meta.JniPanguClient;
import com.aliyun.odps.meta2.client.meta.JniResourceScriptClient;
import com.aliyun.odps.meta2.client.meta.MetaDataClientWrapper;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.client.meta.OfflineClient;
import com.aliyun.odps.meta2.client.meta.PanguClient;
import com.aliyun.odps.meta2.client.meta.ResourceScriptClient;
import com.aliyun.odps.meta2.id.IdentityProvider;
import com.aliyun.odps.meta2.id.OdpsIdentityProvider;
import com.aliyun.odps.meta2.model.CacheModel;
import com.aliyun.odps.meta2.model.ClusterModel;
import com.aliyun.odps.meta2.model.ColumnMetaDataModel;
import com.aliyun.odps.meta2.model.ColumnModel;
import com.aliyun.odps.meta2.model.CorrelativeColumnMetaDataModel;
import com.aliyun.odps.meta2.model.FunctionModel;
import com.aliyun.odps.meta2.model.HboPlanModel;
import com.aliyun.odps.meta2.model.KeyModel;
import com.aliyun.odps.meta2.model.MaterializedViewInfoModel;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.NetworkLinkModel;
import com.aliyun.odps.meta2.model.ObjectIdModel;
import com.aliyun.odps.meta2.model.OdpsModel;
import com.aliyun.odps.meta2.model.OrderModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.meta2.model.PartitionSnapshotVersionModel;
import com.aliyun.odps.meta2.model.PassThroughAttrModel;
import com.aliyun.odps.meta2.model.ProjectModel;
import com.aliyun.odps.meta2.model.ResourceModel;
import com.aliyun.odps.meta2.model.ReverseAccessAttrModel;
import com.aliyun.odps.meta2.model.SerDeInfoModel;
import com.aliyun.odps.meta2.model.ServerModel;
import com.aliyun.odps.meta2.model.ShardModel;
import com.aliyun.odps.meta2.model.StatisticCounterModel;
import com.aliyun.odps.meta2.model.StorageDescriptorModel;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.meta2.model.TableSchemaModel;
import com.aliyun.odps.meta2.model.TableSnapshotVersionModel;
import com.aliyun.odps.meta2.model.TenantModel;
import com.aliyun.odps.meta2.operation.Deleter;
import com.aliyun.odps.meta2.operation.DeleterProvider;
import com.aliyun.odps.meta2.operation.FileMetaLoader;
import com.aliyun.odps.meta2.operation.Loader;
import com.aliyun.odps.meta2.operation.LoaderProvider;
import com.aliyun.odps.meta2.operation.MetaAlignedBoundaryLoader;
import com.aliyun.odps.meta2.operation.MetaCacheDeleter;
import com.aliyun.odps.meta2.operation.MetaCacheLoader;
import com.aliyun.odps.meta2.operation.MetaClusterLoader;
import com.aliyun.odps.meta2.operation.MetaDataHasDataLoader;
import com.aliyun.odps.meta2.operation.MetaExternalProjectTokenLoader;
import com.aliyun.odps.meta2.operation.MetaExternalProjectTokenUpdater;
import com.aliyun.odps.meta2.operation.MetaFunctionLoader;
import com.aliyun.odps.meta2.operation.MetaHboPlanLoader;
import com.aliyun.odps.meta2.operation.MetaMetaDataByteLoader;
import com.aliyun.odps.meta2.operation.MetaMetaDataColumnLoader;
import com.aliyun.odps.meta2.operation.MetaMetaDataCorrelativeColumnLoader;
import com.aliyun.odps.meta2.operation.MetaNetWorkLinkLoader;
import com.aliyun.odps.meta2.operation.MetaPartitionDataLoader;
import com.aliyun.odps.meta2.operation.MetaPartitionInnerLoader;
import com.aliyun.odps.meta2.operation.MetaPartitionLoader;
import com.aliyun.odps.meta2.operation.MetaPartitionLocationLoader;
import com.aliyun.odps.meta2.operation.MetaPartitionsCheckVersion;
import com.aliyun.odps.meta2.operation.MetaProjectLoader;
import com.aliyun.odps.meta2.operation.MetaProjectSettingLoader;
import com.aliyun.odps.meta2.operation.MetaProjectTenantLoader;
import com.aliyun.odps.meta2.operation.MetaResourceLoader;
import com.aliyun.odps.meta2.operation.MetaResourceScriptLoader;
import com.aliyun.odps.meta2.operation.MetaResultCacheLoader;
import com.aliyun.odps.meta2.operation.MetaServerLoader;
import com.aliyun.odps.meta2.operation.MetaTableClusterLoader;
import com.aliyun.odps.meta2.operation.MetaTableDataLoader;
import com.aliyun.odps.meta2.operation.MetaTableInnerLoader;
import com.aliyun.odps.meta2.operation.MetaTableLoader;
import com.aliyun.odps.meta2.operation.MetaTableLocationLoader;
import com.aliyun.odps.meta2.operation.MetaTableLsnLoader;
import com.aliyun.odps.meta2.operation.MetaTableUserStatValueUpdater;
import com.aliyun.odps.meta2.operation.MetaTenantLoader;
import com.aliyun.odps.meta2.operation.OdpsDeleterProvider;
import com.aliyun.odps.meta2.operation.OdpsLoaderProvider;
import com.aliyun.odps.meta2.operation.OdpsUpdaterProvider;
import com.aliyun.odps.meta2.operation.TableSinkPathLoader;
import com.aliyun.odps.meta2.operation.UpdateProvider;
import com.aliyun.odps.meta2.operation.Updater;
import com.aliyun.odps.meta2.predicate.PartitionParameterPredicate;
import com.aliyun.odps.meta2.predicate.PartitionParameterPredicateImpl;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;

import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.hive.metastore.api.Partition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static entry point with no state besides the logger; every result comes from provide(Properties)
 * or provide(Module).
 */
public class OdpsProvider {

  private static final Logger LOG = LoggerFactory.getLogger(OdpsProvider.class);

  /**
   * Base Guice module that the other modules extend. Per-instance override maps for loader classes
   * and client implementations take precedence over the static defaults, and any key missing from
   * an override map falls back to its default.
   */
  static class MetaModule extends AbstractModule {

    protected static Map<String, TypeLiteral> name2Type =
        ImmutableMap.<String, TypeLiteral>builder()
            .put("aop.project.loader", new TypeLiteral<Loader<Project, Odps>>() {
            })
            .put("aop.tenant.loader", new TypeLiteral<Loader<Tenant, Odps>>() {
            })
            .put("aop.server.loader", new TypeLiteral<Loader<Server, Tenant>>() {
            })
            .put("aop.table.loader", new TypeLiteral<Loader<Table, Project>>() {
            })
            .put("aop.partition.loader",
                 new TypeLiteral<Loader<com.aliyun.odps.compiler.meta.Partition, Table>>() {
                 })
            .put("aop.hboplan.loader", new TypeLiteral<Loader<HboPlan, Project>>() {
            })
            .put("aop.resource.loader", new TypeLiteral<Loader<Resource, Project>>() {
            })
            .put("aop.resource.script.loader", new TypeLiteral<Loader<String, Resource>>() {
            })
            .put("aop.function.loader", new TypeLiteral<Loader<Function, Project>>() {
            })
            .put("aop.metadata.column.loader",
                 new TypeLiteral<Loader<ColumnMetaData, MetaData>>() {
                 })
            .put("aop.metadata.correlative.column.loader",
                 new TypeLiteral<Loader<CorrelativeColumnMetaData, MetaData>>() {
                 })
            .put("aop.metadata.table.lsn.loader", new TypeLiteral<Loader<String, Table>>() {
            })
            .put("aop.resultcache.loader", new TypeLiteral<Loader<Boolean, Odps>>() {
            })
            .put("aop.cluster.loader", new TypeLiteral<Loader<Boolean, Cluster>>() {
            })
            .put("aop.file.meta.loader", new TypeLiteral<Loader<Boolean, Cluster>>() {
            })
            .put("aop.project.setting.loader", new TypeLiteral<Loader<String, Project>>() {
            })
            .put("aop.metadata.byte.loader", new TypeLiteral<Loader<Long, MetaData>>() {
            })
            .put("aop.metadata.has.data.loader", new TypeLiteral<Loader<Boolean, MetaData>>() {
            })
            .put("aop.table.location.loader", new TypeLiteral<Loader<String, Table>>() {
            })
            .put("aop.partition.location.loader",
                 new TypeLiteral<Loader<String, com.aliyun.odps.compiler.meta.Partition>>() {
                 })
            .put("aop.table.data.loader", new TypeLiteral<Loader<Boolean, Table>>() {
            })
            .put("aop.partition.data.loader",
                 new TypeLiteral<Loader<Boolean, com.aliyun.odps.compiler.meta.Partition>>() {
                 })
            .put("aop.cache.loader", new TypeLiteral<Loader<Cache, Odps>>() {
            })
            .put("aop.partition.inner.loader",
                 new TypeLiteral<Loader<Partition, com.aliyun.odps.compiler.meta.Partition>>() {
                 })
            .put("aop.table.inner.loader",
                 new TypeLiteral<Loader<org.apache.hadoop.hive.metastore.api.Table, Table>>() {
                 })
            .put("aop.table.userstat.value.updater", new TypeLiteral<Updater<Table, String>>() {
            })
            .put("aop.project.token.updater", new TypeLiteral<Updater<Project, String>>() {
            })
            .put("aop.project.token.loader", new TypeLiteral<Loader<String, Project>>() {
            })
            .put("aop.project.tenantid.loader", new TypeLiteral<Loader<String, Project>>() {
            })
            .put("aop.cache.deleter", new TypeLiteral<Deleter<Odps>>() {
            })
            .put("aop.partition.check.loader", new TypeLiteral<Loader<Object, Table>>() {
            })
            .put("aop.table.sinkpath.loader", new TypeLiteral<Loader<String, Project>>() {
            })
            .put("aop.aligned.boundary.loader",
                 new TypeLiteral<Loader<Cluster.BucketBoundaryList, Cluster>>() {
                 })
            .put("aop.table.partitionclusters.loader", new TypeLiteral<Loader<Boolean, Table>>() {
            })
            .put("aop.networklink.loader",
                 new TypeLiteral<Loader<NetworkLink, OdpsEntity>>() {
                 })
            .build();


    /**
     * Default implementation class for each name in name2Type, used when the instance map name2clz
     * has no entry for that name. The class must implement the generic type registered under the
     * same key, or Guice rejects the binding when the injector is created.
     */
    protected static Map<String, Class> name2Clz = ImmutableMap.<String, Class>builder()
        .put("aop.project.loader", MetaProjectLoader.class)
        .put("aop.tenant.loader", MetaTenantLoader.class)
        .put("aop.server.loader", MetaServerLoader.class)
        .put("aop.table.loader", MetaTableLoader.class)
        .put("aop.partition.loader", MetaPartitionLoader.class)
        .put("aop.hboplan.loader", MetaHboPlanLoader.class)
        .put("aop.resource.loader", MetaResourceLoader.class)
        .put("aop.resource.script.loader", MetaResourceScriptLoader.class)
        .put("aop.function.loader", MetaFunctionLoader.class)
        .put("aop.metadata.column.loader", MetaMetaDataColumnLoader.class)
        .put("aop.metadata.correlative.column.loader", MetaMetaDataCorrelativeColumnLoader.class)
        .put("aop.metadata.table.lsn.loader", MetaTableLsnLoader.class)
        .put("aop.resultcache.loader",MetaResultCacheLoader.class)
        .put("aop.cluster.loader", MetaClusterLoader.class)
        .put("aop.file.meta.loader", FileMetaLoader.class)
        .put("aop.project.setting.loader",MetaProjectSettingLoader.class)
        .put("aop.cache.loader",MetaCacheLoader.class)
        .put("aop.metadata.byte.loader", MetaMetaDataByteLoader.class)
        .put("aop.metadata.has.data.loader", MetaDataHasDataLoader.class)
        .put("aop.table.location.loader", MetaTableLocationLoader.class)
        .put("aop.partition.location.loader", MetaPartitionLocationLoader.class)
        .put("aop.table.data.loader", MetaTableDataLoader.class)
        .put("aop.partition.data.loader", MetaPartitionDataLoader.class)
        .put("aop.partition.inner.loader", MetaPartitionInnerLoader.class)

        .put("aop.table.inner.loader", MetaTableInnerLoader.class)
        .put("aop.table.userstat.value.updater", MetaTableUserStatValueUpdater.class)
        .put("aop.project.token.updater", MetaExternalProjectTokenUpdater.class)
        .put("aop.project.token.loader", MetaExternalProjectTokenLoader.class)
        .put("aop.project.tenantid.loader", MetaProjectTenantLoader.class)
        .put("aop.cache.deleter", MetaCacheDeleter.class)
        .put("aop.partition.check.loader", MetaPartitionsCheckVersion.class)
        .put("aop.table.sinkpath.loader",TableSinkPathLoader.class)
        .put("aop.aligned.boundary.loader", MetaAlignedBoundaryLoader.class)
        .put("aop.table.partitionclusters.loader", MetaTableClusterLoader.class)
        .put("aop.networklink.loader", MetaNetWorkLinkLoader.class)
        .build();

    /**
     * Default backend for each client interface. The client loop in configure iterates only these
     * keys. An override map can therefore replace the implementation of a listed interface, but an
     * entry for any other interface is ignored.
     */
    protected static Map<Class, Class> client2Impl = ImmutableMap.<Class, Class>builder()
        .put(MetaHiveClient.class, MetaDataClientWrapper.class)
        .put(PanguClient.class, JniPanguClient.class)
        .put(ClusterMetaClient.class, ClusterMetaClientWrapper.class)
        .put(CacheClient.class, JniCacheClient.class)
        .put(ResourceScriptClient.class, JniResourceScriptClient.class)
        .build();

    private Properties properties;

    /**
     * Per-instance override of name2Clz; only the lower-case c tells it apart from the static
     * default map.
     */
    private Map<String, Class> name2clz;

    /**
     * Per-instance override of client2Impl, keyed by client interface.
     */
    private Map<Class, Class> client2impl;


    public MetaModule(Properties properties) {
      // Leaves both override maps empty, so every loader and client binding uses its default.
      this(properties, null, null);
    }

    public MetaModule(Properties properties, Map<String, Class> name2clz,
                      Map<Class, Class> client2impl) {
      // Null arguments become empty containers so configure can look up and bind without null
      // checks; non-null maps are kept by reference and not copied.
      this.properties = properties == null ? new Properties() : properties;
      this.name2clz = name2clz == null ? Maps.newHashMap() : name2clz;
      // Subclasses pass their static client maps here, so a change to such a map after
      // construction would still reach configure.
      this.client2impl = client2impl == null ? Maps.newHashMap() : client2impl;
    }

    @Override
    protected void configure() {
      // 绑定静态变量
      Names.bindProperties(binder(), properties);

      // 绑定外部配置
      bind(Properties.class).annotatedWith(Names.named("metaSettings")).toInstance(properties);

      // 绑定实体类
      bind(Odps.class).to(OdpsModel.class).in(Singleton.class);
      // Entity interfaces other than Odps are unscoped, so each injection gets a new model
      // instance, while Odps above is one instance per injector.
      bind(Project.class).to(ProjectModel.class);
      bind(Server.class).to(ServerModel.class);
      bind(Tenant.class).to(TenantModel.class);
      bind(Table.class).to(TableModel.class);
      bind(Column.class).to(ColumnModel.class);
      bind(com.aliyun.odps.compiler.meta.TableSchema.class).to(TableSchemaModel.class);
      bind(com.aliyun.odps.compiler.meta.Partition.class).to(PartitionModel.class);
      bind(com.aliyun.odps.compiler.meta.MetaData.class).to(MetaDataModel.class);
      bind(com.aliyun.odps.compiler.meta.ColumnMetaData.class).to(ColumnMetaDataModel.class);
      bind(com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData.class)
          .to(CorrelativeColumnMetaDataModel.class);
      bind(Resource.class).to(ResourceModel.class);
      bind(Function.class).to(FunctionModel.class);
      bind(StatisticCounter.class).to(StatisticCounterModel.class);
      bind(StorageDescriptor.class).to(StorageDescriptorModel.class);
      bind(Order.class).to(OrderModel.class);
      bind(SerDeInfo.class).to(SerDeInfoModel.class);
      bind(Shard.class).to(ShardModel.class);
      bind(HboPlan.class).to(HboPlanModel.class);
      bind(Cluster.class).to(ClusterModel.class);
      // Nested Cluster interfaces map to model classes too, including the inner BucketModel class
      // of ClusterModel.
      bind(Cluster.Bucket.class).to(ClusterModel.BucketModel.class);
      bind(Cache.class).to(CacheModel.class);
      bind(Cluster.Key.class).to(KeyModel.class);
      bind(MaterializedViewInfo.class).to(MaterializedViewInfoModel.class);
      bind(ObjectId.class).to(ObjectIdModel.class);
      bind(TableSnapshotVersion.class).to(TableSnapshotVersionModel.class);
      bind(PartitionSnapshotVersion.class).to(PartitionSnapshotVersionModel.class);
      bind(NetworkLink.class).to(NetworkLinkModel.class);
      bind(PassThroughAttr.class).to(PassThroughAttrModel.class);
      bind(ReverseAccessAttr.class).to(ReverseAccessAttrModel.class);

      // 绑定Loader Updater
      bind(LoaderProvider.class).to(OdpsLoaderProvider.class).in(Singleton.class);
      // Like LoaderProvider above, the update and delete providers are singletons, so all
      // consumers share one factory of each kind per injector.
      bind(UpdateProvider.class).to(OdpsUpdaterProvider.class).in(Singleton.class);
      bind(DeleterProvider.class).to(OdpsDeleterProvider.class).in(Singleton.class);


      // Singleton scope keeps one predicate instance per injector.
      bind(PartitionParameterPredicate.class).to(PartitionParameterPredicateImpl.class)
          .in(Singleton.class);


      // 注册注解器
      LoadInterceptor loadInterceptor = new LoadInterceptor();
      // The interceptor is created with new, so it gets its injectable members only because
      // requestInjection fills them when the injector is created.
      requestInjection(loadInterceptor);
      // Matches methods carrying @Load on any class. Guice intercepts only objects it constructs
      // itself, so instances created with new bypass the interceptor.
      bindInterceptor(Matchers.any(), Matchers.annotatedWith(Load.class), loadInterceptor);

      // 注册注解器
      UpdateInterceptor updateInterceptor = new UpdateInterceptor();
      requestInjection(updateInterceptor);
      // Same wiring as for @Load, applied to methods annotated with @Update.
      bindInterceptor(Matchers.any(), Matchers.annotatedWith(Update.class), updateInterceptor);

      // 注册注解器
      DeleteInterceptor deleteInterceptor = new DeleteInterceptor();
      requestInjection(deleteInterceptor);
      // Same wiring again for @Delete; each of the three annotations has its own interceptor
      // instance.
      bindInterceptor(Matchers.any(), Matchers.annotatedWith(Delete.class), deleteInterceptor);

      // Loader Updater接口处理
      for (String name : name2Type.keySet()) {
        // The instance override wins when it has an entry. For example, a RestModule built with a
        // map holding only aop.table.loader uses that class for tables, and every other name keeps
        // its name2Clz default.
        Class clz = name2clz.get(name) == null ? name2Clz.get(name) : name2clz.get(name);
        // The raw TypeLiteral plus the name forms the binding key, so consumers must inject the
        // exact generic type together with @Named of the same string.
        bind(name2Type.get(name)).annotatedWith(Names.named(name)).to(clz);
      }

      // 暴露给外部接口
      bind(IdentityProvider.class).to(OdpsIdentityProvider.class);

      // client 处理
      for (Class client : client2Impl.keySet()) {
        // Uses the same precedence as the loader loop. OfflineModule's map sends MetaHiveClient to
        // OfflineClient, while ClusterMetaClient, absent from that map, stays on
        // ClusterMetaClientWrapper.
        Class impl =
            client2impl.get(client) == null ? client2Impl.get(client) : client2impl.get(client);
        // Each client interface is a singleton per injector, so every loader that injects the same
        // interface shares one client object.
        bind(client).to(impl).in(Singleton.class);
      }
    }

  }

  /**
   * Module for the default OFFLINE mode. Four client interfaces are redirected to OfflineClient,
   * and ClusterMetaClient and all loaders keep their defaults.
   */
  static class OfflineModule extends MetaModule {

    /**
     * Static and mutable; the static block fills it once, and every OfflineModule instance
     * receives it by reference.
     */
    private static Map<Class, Class> offlineClient2Impl = Maps.newHashMap();

    static {
      offlineClient2Impl.put(MetaHiveClient.class, OfflineClient.class);
      offlineClient2Impl.put(ResourceScriptClient.class, OfflineClient.class);
      offlineClient2Impl.put(CacheClient.class, OfflineClient.class);
      offlineClient2Impl.put(PanguClient.class, OfflineClient.class);
    }

    /**
     * Holds the constructor argument exactly as given; configure binds it a second time under the
     * name metaconf.
     */
    @Deprecated
    Properties metaConf;

    public OfflineModule(Properties properties) {
      super(properties, null, offlineClient2Impl);
      metaConf = properties;
    }

    @Override
    protected void configure() {
      // Calling super installs all base bindings; this override only adds to them.
      super.configure();
      // Binding OfflineClient itself as a singleton makes the four interfaces linked to it in the
      // base loop resolve to one shared OfflineClient per injector, rather than one per interface.
      bind(OfflineClient.class).in(Singleton.class);
      // For a non-null argument, the same Properties object can be injected under two names:
      // metaSettings from the base module and metaconf here.
      bind(Properties.class).annotatedWith(Names.named("metaconf")).toInstance(metaConf);
    }
  }

  /**
   * Module for LOCAL mode; its client map sends four client interfaces to LocalClient and keeps
   * MetaHiveClient on MetaDataClientWrapper, the same class as the default.
   */
  static class LocalModule extends MetaModule {

    private static Map<Class, Class> localClient2Impl = Maps.newHashMap();

    static {
      // An entry takes effect only if its key also appears in client2Impl, which is true for all
      // five entries here.
      localClient2Impl.put(PanguClient.class, LocalClient.class);
      localClient2Impl.put(ClusterMetaClient.class, LocalClient.class);
      localClient2Impl.put(ResourceScriptClient.class, LocalClient.class);
      localClient2Impl.put(CacheClient.class, LocalClient.class);
      localClient2Impl.put(MetaHiveClient.class, MetaDataClientWrapper.class);
    }

    /**
     * Callers may pass any client map; provide(Properties) passes localClient2Impl.
     */
    public LocalModule(Properties properties, Map<Class, Class> c2i) {
      super(properties, null, c2i);
    }
  }

  /**
   * Module for SERVER mode when REST access is enabled; MetaHiveClient and PanguClient are served
   * by RestMockClient, and the other clients keep their defaults.
   */
  public static class RestModule extends MetaModule {

    private static Map<Class, Class> restClient2Impl = Maps.newHashMap();

    static {
      restClient2Impl.put(MetaHiveClient.class, RestMockClient.class);
      restClient2Impl.put(PanguClient.class, RestMockClient.class);
    }

    /**
     * Applies the REST client redirection and uses the default loader classes.
     */
    public RestModule(Properties properties) {
      super(properties, null, restClient2Impl);
    }

    /**
     * Both loader classes and client backends can be replaced here. A null client map means base
     * defaults only, so the RestMockClient redirection is dropped.
     */
    public RestModule(Properties properties, Map<String, Class> name2clz,
                      Map<Class, Class> client2impl) {
      super(properties, name2clz, client2impl);
    }
  }

  /**
   * Module for CUPID mode; only ResourceScriptClient is redirected, to CupidClient, and every
   * other binding stays at its default.
   */
  public static class CupidModule extends MetaModule {

    private static Map<Class, Class> cupidClient2Impl = Maps.newHashMap();

    static {
      cupidClient2Impl.put(ResourceScriptClient.class, CupidClient.class);
    }

    public CupidModule(Properties properties) {
      super(properties, null, cupidClient2Impl);
    }

    /**
     * As with the RestModule form, a null client map drops the CupidClient redirection and leaves
     * every client at the base default.
     */
    public CupidModule(Properties properties, Map<String, Class> name2clz,
                       Map<Class, Class> client2impl) {
      super(properties, name2clz, client2impl);
    }

  }

  /**
   * 对外提供服务
   */
  public static OdpsWrapper provide(Properties properties) {
    // The mode picks the module: SERVER builds RestModule or the plain MetaModule, CUPID, OFFLINE
    // and LOCAL build the module of the same name, and any other value is rejected. The finally
    // block logs completion on every path, including the returns inside the switch and any thrown
    // exception.
    LOG.info("Load the Meta Manager 2.");
    OdpsWrapper wrapper;

    try {
      // A missing meta.mode means OFFLINE, and upper-casing makes the match case-insensitive, so
      // "server" and "Server" both select SERVER.
      String metaMode = properties.getProperty("meta.mode", "OFFLINE").toUpperCase();
      switch (metaMode) {
        case "SERVER":
          // 根据metaservice连接方式创建对应Module
          String enableRest = properties.getProperty("odps.meta.rest.enable", "false");
          // Any casing of true enables REST; any other value, including a missing key, falls back
          // to the base module.
          if ("true".equalsIgnoreCase(enableRest)) {
            // Writes straight into the caller's Properties object, so the caller sees the added
            // running-cluster entry after the call returns.
            properties.put("metaservice.running.cluster", "mock_running_cluster");
            return provide(new RestModule(properties));
          } else {
            return provide(new MetaModule(properties));
          }
        case "CUPID":
          return provide(new CupidModule(properties));
        case "OFFLINE":
          return provide(new OfflineModule(properties));
        case "LOCAL":
          if (properties.containsKey("metaservice.metastore.host")
              && properties.containsKey("metaservice.metastore.port")
              && properties.containsKey("metaservice.running.cluster")
              && properties.containsKey("metaservice.nuwa.addr")) {
            // The caller's properties become the defaults of a new object. The puts below then
            // override values without changing the caller's object, and Names.bindProperties still
            // binds the inherited keys.
            Properties localProperties = new Properties(properties);
            // Forces this flag to false in LOCAL mode, whatever the caller set.
            localProperties.put("metaservice.auto.address.enable", "false");
            // 置空instanceId、user、priority
            localProperties.put("com.aliyun.odps.metastore.header.trace.instanceid", "");
            localProperties.put("com.aliyun.odps.user.name", "");
            localProperties.put("odps.instance.priority", "");
            wrapper = provide(new LocalModule(localProperties, LocalModule.localClient2Impl));
          } else {
            // Raised when any one of the four checked keys is absent.
            throw new RuntimeException(
                "Please specify the metastore host and port.");
          }
          // Only LOCAL leaves the switch normally, since the other cases return or throw, so
          // wrapper is always assigned before the final return.
          break;
        default:
          throw new UnsupportedOperationException(
              String.format("Unknown meta.mode: %s", metaMode));
      }
    } finally {
      LOG.info("Load the Meta Manager 2 finished.");
    }
    return wrapper;
  }

  /**
   * Accepts any module, including a RestModule or CupidModule built with custom override maps.
   */
  public static OdpsWrapper provide(Module model) {
    // Creating the injector runs configure and fails here if any binding cannot be resolved; each
    // call yields its own independent singletons.
    Injector injector = Guice.createInjector(model);
    return new OdpsWrapperImpl(injector);
  }


}
