/*
 * Lists a directory either through a metaserver DataSet or through the Pangu listing of the
 * superclass. A non-empty token on the request always forces the Pangu path. Otherwise the
 * metaserver is used when forceUseMeta is set or the directory's properties carry the cluster meta
 * key. Metaserver entries become sub-directory events or file infos. File infos also get an ideal
 * split size when an auto map parallelism context is set and enabled.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.meta;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.AutoMapParallelismContext;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEventFactory;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu.PanguClient;
import com.aliyun.odps.metadata.client.DataSet;
import com.aliyun.odps.metadata.client.MetaServerClient;
import com.aliyun.odps.metadata.common.MetadataException;

import java.io.IOException;
import java.util.List;

import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;

/**
 * Meta client
 */
public class MetaClient extends PanguClient {

  private static final Log LOG = LogFactory.getLog(MetaClient.class);

  private boolean parallel;
  private String relativeId;
  private final MetaServerClient metaServerClient;
  private final boolean forceUseMeta;
  private AutoMapParallelismContext ctx = null;

  public MetaClient(boolean parallel, String relativeId, SplittingLogger log, boolean forceUseMeta) {
    super(relativeId, log);
    this.parallel = parallel;
    this.relativeId = relativeId;
    MetaServerClient.Builder builder = new MetaServerClient.Builder();

    metaServerClient = builder.build();
    //true forces listing through the metaserver; otherwise only dirs carrying the
    //cluster meta property are listed through it
    this.forceUseMeta = forceUseMeta;
    logger.info("Using MetaClient to get table/partition file list. force:" + forceUseMeta);
  }

  @Override
  public void list(PathEvent dir,
                   List<DataInfo> infos,
                   List<PathEvent> subDirs) throws IOException {
    // Assumes the token is non-null; an empty token allows the metaserver path.
    boolean forcePangu = (!dir.getToken().isEmpty());
    boolean hasCmf =  (dir.getProperties() != null &&
                       dir.getProperties().containsKey(SplittingUtils.CLUSTER_META));
    if (!forcePangu && (forceUseMeta || hasCmf)) {
      DataSet.Builder dsBuilder = DataSet.builder();
      // Drill-down is requested only when listing is not parallel.
      dsBuilder.metaserverClient(metaServerClient).relativeId(relativeId).drillDown(!parallel);
      // One storage descriptor holds the directory path and its properties, so the DataSet covers
      // exactly this directory.
      StorageDescriptor sd = new StorageDescriptor();
      sd.setLocation(dir.getPath());
      sd.setParameters(dir.getProperties());
      dsBuilder.addStorageDescriptor(sd);
      DataSet ds;
      try {
        ds = dsBuilder.build();
      } catch (MetadataException e) {
        // Rethrows the metadata failure as an IOException to fit the list signature.
        throw new IOException(e);
      }
      logger.info("List dir with DataSet", dir.getPath(), "has cmf", hasCmf,
                  "force", forceUseMeta);
      for (Clusterdescription.FileMeta meta : ds) {
        String path = meta.getPath();
        if (meta.getIsDir()) {
          // Each sub-directory event inherits the parent's group and is handed back through
          // subDirs rather than listed here.
          PathEvent subDir = PathEventFactory.INSTANCE.newInstance();
          subDir.setGroup(dir.getGroup());
          subDir.setPath(path);
          subDirs.add(subDir);
        } else {
          infos.add(new DataInfo(meta));
          if (ctx != null && ctx.enableAutoMapParallelism()) {
            Pair<Long, Double> pair = SplittingUtils.computeIdealSplitSize(meta, ctx);
            // Applies the computed pair to the DataInfo added just above, which is the last
            // element of infos.
            infos.get(infos.size() - 1).setIdealSize(pair.getKey(), pair.getValue());
          }
        }
      }
    } else {
      super.list(dir, infos, subDirs);
      logger.info("List dir with Pangu", dir.getPath(), "enforce", forcePangu,
                  "has cmf:", hasCmf, "token", (forcePangu ? dir.getToken() : ""));
    }
  }

  /**
   * set autoMapParallelism
   * @param ctx
   */
  public void setAutoMapParallelismContext(AutoMapParallelismContext ctx) {
    // A null context, the default, leaves ideal sizes unset, so it must be set before list calls
    // that should use it.
    this.ctx = ctx;
  }
}
