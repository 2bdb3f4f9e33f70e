/*
 * Fetches a resource by name through the metastore client. The parent entity first goes through
 * SchemaModel's schema name check, and then the parent's name and the id are passed to the client.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.SchemaModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaResourceLoader implements Loader<Resource, OdpsEntity> {

  private MetaHiveClient client;

  private static final Log LOG = LogFactory.getLog(MetaResourceLoader.class);

  @Inject
  public MetaResourceLoader(MetaHiveClient client) {
    this.client = client;
  }

  @Override
  public Resource load(OdpsEntity parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_RESOURCE, LOG)) {
      // The check runs inside the try, so its failure reaches the caller wrapped in MetaException
      // like a client error.
      SchemaModel.checkSchemaName(parent);
      return client.getResource(parent.getName(), id);
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
