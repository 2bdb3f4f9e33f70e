/*
 * Looks up a network link by name for the tenant that owns the parent entity, taking the tenant id
 * from a table's parent or from a tenant's own name, and asking the MetaHiveClient under a
 * profiling scope.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.meta2.model.TenantModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaNetWorkLinkLoader implements Loader<NetworkLink, OdpsEntity> {
  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaNetWorkLinkLoader.class);

  @Inject
  public MetaNetWorkLinkLoader(MetaHiveClient client) {
    this.client = client;
  }

  /**
   * Returns null when the parent is neither a TableModel nor a TenantModel, or the resolved tenant
   * id is null. Any exception from the casts or the client, including a MetaException, is wrapped
   * in a new MetaException.
   */
  @Override
  public NetworkLink load(OdpsEntity parent, String name) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_UPDATE_USER_STAT, LOG)) {
      String tanantID = null;
      if (parent instanceof TableModel) {
        TableModel t = (TableModel) parent;
        // For a table, the tenant id is read from the table's parent entity.
        tanantID = t.getParent().getTenantId();
      } else if (parent instanceof TenantModel) {
        tanantID = parent.getName();
      }
      if (tanantID != null) {
        return this.client.getNetworkLink(tanantID, name);
      }
      return null;
    } catch (Exception e) {
      throw new MetaException(e);
    }

  }
}
