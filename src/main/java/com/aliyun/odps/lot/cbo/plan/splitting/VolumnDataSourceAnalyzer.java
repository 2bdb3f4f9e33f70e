/*
 * Builds the data source descriptors for a table scan whose files sit on volume URIs, and turns
 * each URI into a physical location through a metadata client. An unpartitioned table yields one
 * descriptor. A partitioned table yields one descriptor per scanned partition. Each URI goes
 * through rewriteLocation, which splits it into project, volume name and volume partition and
 * passes these to the client. If the inherited partitionSplitCombine flag is set, all descriptors
 * are merged into one that carries the table's storage location. Settings come from
 * getUnstructureSettings, and no column indices are reported as needed.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.meta.client.jni.MetaClientJni;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VolumnDataSourceAnalyzer extends CommonDataSourceAnalyzer {
  private static final Log LOG = LogFactory.getLog(VolumnDataSourceAnalyzer.class);
  /**
   * Created on the first call to getMetaClient and reused for every later rewrite on this
   * analyzer.
   */
  private MetaClientJni volClient;

  public VolumnDataSourceAnalyzer(ImmutableMap<String, String> planSettings,
      Pot.Task task, DataSourceProtos.DataSource dataSource, String dumpDir,
      SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs() {
    Tablescan.TableScan tableScan = dataSource.getTableScan();
    ImmutableList.Builder<DataSourceDesc> builder = ImmutableList.builder();
    // The branch depends on partition keys, not on partitions. A partitioned table with no scanned
    // partitions adds nothing to the builder.
    if (tableScan.getPartitionKeysCount() == 0) {
      DataSourceDesc desc = SplittingUtils.analyzeTable(tableScan);
      List<String> uris = new ArrayList<>();
      // A new list of rewritten URIs replaces the descriptor's list through setUriList, so each
      // URI is rewritten exactly once.
      desc.getUriList().forEach(uri -> uris.add(rewriteLocation(uri)));
      desc.setUriList(uris);
      builder.add(desc);
    } else {
      for (int i = 0; i < tableScan.getPartitionsCount(); ++i) {
        // The check runs before analyzePart, so a single exstore partition fails the whole call
        // with a RuntimeException.
        if (PartitionUtils.isExstore(tableScan.getPartitions(i))) {
          throw new RuntimeException("exstore can't be used for volume file system.");
        }

        DataSourceDesc desc = SplittingUtils.analyzePart(tableScan.getPartitions(i));
        List<String> uris = new ArrayList<>();
        desc.getUriList().forEach(uri -> uris.add(rewriteLocation(uri)));
        desc.setUriList(uris);
        builder.add(desc);
      }
    }
    List<DataSourceDesc> descList = builder.build();
    if (partitionSplitCombine) {
      // The single combined descriptor is built from every per-table or per-partition descriptor
      // collected above.
      return Arrays.asList(DataSourceDesc.create(descList, tableScan.getSd().getLocation()));
    }
    return descList;
  }

  protected String rewriteLocation(String location) {
    assert location.startsWith("volume://");
    URI uri;
    try {
      uri = new URI(location);
    } catch (URISyntaxException e) {
      throw new OdpsSplittingException(e);
    }

    String project = uri.getAuthority();
    if (project == null) {
      project = planSettings.getOrDefault("DefaultProject", "");
    }

    // volume://projectName/volumeXYZ/tablename
    if (uri.getPath().length() < 4 || uri.getPath().charAt(0) != '/') {
      throw new OdpsSplittingException("Malformed volume URI: " + location);
    }

    // The search starts at index 1 to skip the leading slash. When there is no second slash (pos
    // == -1), the rest of the path is the volume name and the partition is empty.
    int pos = uri.getPath().indexOf('/', 1);
    String volumeName;
    String volumePartition;
    if (pos == -1) {
      volumeName = uri.getPath().substring(1);
      volumePartition = "";
    } else {
      volumeName = uri.getPath().substring(1, pos);
      volumePartition = uri.getPath().substring(pos + 1);
      volumePartition = StringUtils.stripEnd(volumePartition, "/");
    }

    String cluster = planSettings.getOrDefault("odps.compiler.running.cluster", "");
    // An empty project, including the empty default used when DefaultProject is unset, fails here,
    // before any metadata client call.
    if (project.isEmpty() || cluster.isEmpty()) {
      throw new OdpsSplittingException("Invalid project name or cluster name");
    }
    // Results are not cached, so each URI makes its own client call.
    String panguLocation = getMetaClient().GetPanguPath(
        project, volumeName, volumePartition, cluster, location);
    LOG.info("Convert volume path " + location + "to pangu: " + panguLocation);
    return panguLocation;
  }

  public MetaClientJni getMetaClient() {
    if (volClient == null) {
      volClient = new MetaClientJni();
    }
    return volClient;
  }

  @Override
  public ImmutableMap<String, String> getSettings() {
    return getUnstructureSettings();
  }

  @Override
  public List<Integer> getNeededColumnIndex() {
    // Returns a new empty list on every call.
    return new ArrayList<>();
  }
}
