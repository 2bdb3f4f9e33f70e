/*
 * Plans splits for OSS-backed unstructured tables on top of CommonDataSourceAnalyzer. The parent's
 * descs are first rewritten so that each partition URI carries the table location's authority and
 * query string. When enough locations are present, they are then sorted, checked to share one
 * bucket, and grouped into batches whose location is a JSON list. Data is listed through an
 * OssStoreClient built from the plan settings.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.lot.cbo.plan.splitting.impl.OssStoreClient;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OssDataSourceAnalyzer extends CommonDataSourceAnalyzer {

  private static final Log LOG = LogFactory.getLog(OssDataSourceAnalyzer.class);

  public OssDataSourceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task,
                               DataSourceProtos.DataSource dataSource, String dumpDir, SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
  }

  @Override
  public ImmutableMap<String, String> getSettings() {
    return getUnstructureSettings();
  }

  @Override
  public DataClient getDataClient() {
    return new OssStoreClient(planSettings);
  }

  @Override
  public List<Integer> getNeededColumnIndex() {
    return new ArrayList<>();
  }

  /**
   * Applies only when the table is partitioned and its location has a non-empty query; otherwise
   * the descs come back untouched. The descs are changed in place, and the same list is returned.
   */
  public static List<DataSourceDesc> fillDescWithRamAuthInfo(Tablescan.TableScan tableScan, List<DataSourceDesc> descs) {
    String location = tableScan.getSd().getLocation();
    RamInfo ramInfo = extractRamInfo(location);
    if (tableScan.getPartitionKeysCount() > 0 && ramInfo != null) {
      for (DataSourceDesc desc : descs) {
        List<String> uriList = desc.getUriList().stream().map(uri -> fillRamAuthInfo(uri, ramInfo)).collect(Collectors.toList());
        desc.setUriList(uriList);
      }
    }
    return descs;
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs(){
    List<DataSourceDesc> descs = super.getDataSourceDescs();
    descs = fillDescWithRamAuthInfo(dataSource.getTableScan(), descs);
    // Batching starts in two cases: when partitionSplitCombine is set and the first desc holds at
    // least the threshold number of URIs, or when batch explore is on and there are at least that
    // many descs. With partitionSplitCombine set, the list must hold at least one desc.
    boolean exploreBatch = Boolean.parseBoolean(planSettings.getOrDefault(
            "odps.sql.unstructured.oss.apply.batch.explore", "false"));
    int batchThreshHold = Integer.parseInt(planSettings.getOrDefault(
            "odps.sql.unstructured.oss.batch.explore.threshhold", "400"));
    if ((partitionSplitCombine && descs.get(0).getUriList().size() >= batchThreshHold)
            || (exploreBatch && descs.size() >= batchThreshHold)) {
      return getBatchExploreDataSourceDescs(descs);
    }
    return descs;
  }

  public List<DataSourceDesc> getBatchExploreDataSourceDescs(List<DataSourceDesc> descList) {
    /* Groups the single-location descs into batches, each batch becoming one desc whose location
     * is a JSON list of the member locations. It applies once the number of locations reaches
     * odps.sql.unstructured.oss.batch.explore.threshhold (default: 400); the batch size is
     * odps.sql.unstructured.oss.batch.explore.chunk.size (default: 100).
     * Descs are sorted by location first so the batches keep a stable order.
     * */
    List<DataSourceDesc> descs = transformDescList(descList);
    descs.sort(Comparator.comparing(d -> getDescLocation(d)));
    checkBucket(descs);
    int chunkSize = Integer.parseInt(planSettings.getOrDefault(
            "odps.sql.unstructured.oss.batch.explore.chunk.size", "100"));
    AtomicInteger counter = new AtomicInteger();
    // The counter numbers the descs in sorted order, and integer division picks each one's batch.
    // With 250 descs and a chunk size of 100, indices 0-99, 100-199 and 200-249 give batches of
    // 100, 100 and 50. A chunk size of 0 throws ArithmeticException.
    Collection<List<DataSourceDesc>> chunkDescs = descs
            .stream()
            .sorted(Comparator.comparing(d -> getDescLocation(d)))
            .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / chunkSize)).values();
    List<DataSourceDesc> result = new ArrayList<>(chunkDescs.size());
    for(List<DataSourceDesc> chunk : chunkDescs) {
      // Each batch takes its scheme, group and first property map from its first member; the other
      // members contribute only their locations.
      DataSourceDesc tmp = chunk.get(0);
      List<String> uris = chunk.stream().map(d -> getDescLocation(d)).collect(Collectors.toList());
      ImmutableMap<String, String> props = tmp.getProperties() == null || tmp.getProperties().isEmpty() ? null : tmp.getProperties().get(0);
      result.add(DataSourceDesc.create(tmp.getSchemeOfLocation(), tmp.getGroup(), new Gson().toJson(uris), props));
    }
    LOG.info("Oss batch explore data source descs.. Original desc size: " + descs.size() +
            ". Batch desc size: " + result.size() + ". Batch chunk size: " + chunkSize);
    return result;
  }

  /**
   * Every desc reaching here must hold exactly one URI; the assertion is only checked when
   * assertions are enabled.
   */
  private String getDescLocation(DataSourceDesc desc) {
    assert(desc.getUriList().size() == 1);
    return desc.getUriList().get(0);
  }

  /**
   * Without partitionSplitCombine, the list is copied so that sorting does not reorder the
   * caller's list. With it, the single desc's URIs are split into one desc each, all sharing its
   * scheme, group and first property map.
   */
  private List<DataSourceDesc> transformDescList(List<DataSourceDesc> descList) {
    if (!partitionSplitCombine) {
      return new ArrayList<>(descList);
    }
    List<DataSourceDesc> flatDescList = new ArrayList<>();
    assert(descList.size() == 1);
    DataSourceDesc dsd = descList.get(0);
    for (String uri : dsd.getUriList()) {
      ImmutableMap<String, String> props = dsd.getProperties() == null || dsd.getProperties().isEmpty() ? null : dsd.getProperties().get(0);
      flatDescList.add(DataSourceDesc.create(dsd.getSchemeOfLocation(), dsd.getGroup(), uri, props));
    }
    return flatDescList;
  }

  private void checkBucket(List<DataSourceDesc> descs) {
    List<String> buckets = new ArrayList<>(descs.size());
    for(DataSourceDesc desc: descs) {
      String schemePrefix = "oss://";
      int bound = getDescLocation(desc).indexOf("/", schemePrefix.length());
      buckets.add(getDescLocation(desc).substring(0, bound));
    }
    for(int ind=1; ind < buckets.size(); ind++) {
      if (!buckets.get(ind).equals(buckets.get(ind-1))) {
        throw new RuntimeException("Batch explore not support oss with multiple bucket locations.");
      }
    }
  }

  /**
   * An unparsable location throws a RuntimeException carrying the reason and index. A location
   * with no query returns null, so no URI is rewritten.
   */
  private static RamInfo extractRamInfo(String location) {
    URI uri;
    try {
      uri = new URI(location);
    } catch (URISyntaxException e) {
      throw new RuntimeException(
        "Invalid location value for external table: " + e.getReason() + " at index " + e.getIndex());
    }

    if (uri.getQuery() == null || uri.getQuery().isEmpty()){
      return null;
    } else {
      RamInfo info = new RamInfo();
      info.authority = uri.getRawAuthority();
      info.query = uri.getRawQuery();
      return info;
    }
  }

  private static String fillRamAuthInfo(String location, RamInfo ramInfo) {
    URI uri;
    try {
      uri = new URI(location);
    } catch (URISyntaxException e) {
      throw new RuntimeException(
              "Invalid location value for external table: " + e.getReason() + " at index " + e.getIndex());
    }
    return uri.getScheme() + "://" + ramInfo.authority +
            uri.getRawPath() +
            (uri.getRawPath().endsWith("/") ? "?" : "/?") +
            ramInfo.query;
  }

  private static class RamInfo {
    String authority;
    String query;
  }
}
