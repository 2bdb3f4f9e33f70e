/*
 * Supplies the tenant object for an Odps instance. With a non-empty id, load returns a
 * provider-made tenant model named after the id, with no metadata query and no profiling. With a
 * null or empty id, it asks the client for the tenant of the default project and wraps any failure
 * in MetaException.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.TenantModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaTenantLoader implements Loader<Tenant, Odps> {

  private MetaHiveClient client;
  Provider<Tenant> tenantProvider;

  private static final Log LOG = LogFactory.getLog(MetaTableLoader.class);

  @Inject
  public MetaTenantLoader(MetaHiveClient client, Provider<Tenant> tenantProvider) {
    this.client = client;
    this.tenantProvider = tenantProvider;
  }

  @Override
  public Tenant load(Odps parent, String id) throws MetaException {
    // 传入tenant名称时直接构造model，不查询元数据
    if (id != null && !id.isEmpty()) {
      // The cast requires the provider to yield a TenantModel; any other Tenant type fails here
      // with ClassCastException.
      TenantModel tenantModel = (TenantModel) tenantProvider.get();
      tenantModel.setName(id);
      return tenantModel;
    }
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_SERVER, LOG)) {
      return client.getTenant(parent.getDefaultProject(), null);
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
