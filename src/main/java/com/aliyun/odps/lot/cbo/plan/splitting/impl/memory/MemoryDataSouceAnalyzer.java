/*
 * Builds the data-source descriptions for a table scan that reads cached in-memory pages. The
 * scan's key-value parameters become a map, and the "cache_files" JSON list in it is either
 * grouped per machine or sorted into one description. Each description's path is a JSON URI list
 * of the form that MemoryClient, the data client returned here, parses. The returned settings
 * request sequential processing and one file per split.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.memory;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.PerformanceDuration;
import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.DataSourceAnalyzer;
import com.aliyun.odps.lot.cbo.plan.splitting.DataSourceDesc;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriterFactory;
import com.aliyun.odps.meta.model.CacheDistributionInfo;
import com.aliyun.odps.meta.util.CacheUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Memory plan analyzer
 */
public class MemoryDataSouceAnalyzer extends DataSourceAnalyzer {

  private static final Log LOG = LogFactory.getLog(MemoryDataSouceAnalyzer.class);

  public MemoryDataSouceAnalyzer(ImmutableMap<String, String> planSettings, Pot.Task task,
                                 DataSourceProtos.DataSource dataSource, String dumpDir,
                                 SplittingLogger log) {
    super(planSettings, task, dataSource, dumpDir, log);
  }

  @Override
  public DataClient getDataClient() {
    return MemoryClient.INSTANCE;
  }

  @Override
  public ImmutableMap<String, String> getSettings() {
    ImmutableMap.Builder<String, String> settingBuilder = ImmutableMap.builder();
    SplittingUtils.addSequentialProcessSettings(settingBuilder);
    SplittingUtils.addSingleFileInSingleSplitSettings(settingBuilder);
    return settingBuilder.build();
  }

  @Override
  public SplitWriter getSplitWriter() {
    try {
      // The split writer is keyed by the task id, the data-source id and the scheme of the scan's
      // storage location.
      return SplitWriterFactory
          .create(task.getId(), dataSource.getId(), dumpDir,
                  SplittingUtils
                      .getSchemeOfLocation(dataSource.getTableScan().getSd().getLocation()));
    } catch (FileNotFoundException e) {
      // Wraps the checked exception so the overriding signature need not declare it.
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<DataSourceDesc> getDataSourceDescs() {
    // Reads only the scan's parameter list; no other part of the data source affects which
    // descriptions are built.
    return getDataSourceDescsFromProperties(getProperties(dataSource.getTableScan()));
  }

  /**
   * get the list of data source desc
   * @param properties
   * @return
   */
  public List<DataSourceDesc> getDataSourceDescsFromProperties(Map<String, String> properties) {
    ImmutableList.Builder<DataSourceDesc> dataSourceBuilder = ImmutableList.builder();
    // The list comes straight from Gson and is sorted in place further down.
    List<String> cacheFiles = getCacheFiles(properties);
    assert (!cacheFiles.isEmpty());
    /**
     * when 'odps.sql.session.split.cache.by.page' is true, the cache pages are grouped by
     * machine, otherwise all cache files go into a single data source
     */
    if (Boolean.parseBoolean(properties.getOrDefault("odps.sql.session.split.cache.by.page", "false"))) {
      /**
       * get new cache distribution, meta used
       */
      try(PerformanceDuration ignore = new PerformanceDuration("MemoryClient.getDistribution", LOG)) {
        // Goes through the protected getCacheDistributionInfo, which a subclass can override to
        // supply its own distribution.
        CacheDistributionInfo cdInfo = getCacheDistributionInfo(cacheFiles);
        Map<String, List<String>> groups = Maps.newHashMap();
        // Each entry pairs a machine with a page URI. The group key joins the machine with the URI
        // text before '#'. For example, machine "m1" with URIs "t#0" and "t#1" both map to group
        // "m1,t", so they share one description. A URI without '#' makes substring throw.
        for (Map.Entry<String, String> item : cdInfo.getMachinePageEntry()) {
          String machine = item.getKey();
          String uri = item.getValue();
          String group = MemoryUtils.marshallGroupWithMachine(machine, uri);
          // The first URI seen for a group creates its list; later ones append to it.
          if (!groups.containsKey(group)) {
            groups.put(group, Lists.newArrayList());
          }
          List<String> uris = groups.get(group);
          uris.add(uri);
        }
        // Emits one description per group. The HashMap decides the order, so descriptions are not
        // in a fixed order.
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
          dataSourceBuilder.add(
              DataSourceDesc
                  .create(DataSourceDesc.Scheme.MEMORY, g.getKey(),
                          new Gson().toJson(g.getValue(), new TypeToken<List>() {
                          }.getType()), null));
        }
      }
    } else {
      // Orders files by the integer after their last colon. For example, "x:10" sorts after "x:2"
      // because the values are compared as numbers, not as text. A name with no colon is parsed
      // whole, so a non-numeric suffix throws NumberFormatException.
      Collections.sort(cacheFiles, (o1, o2) -> {
        Integer id1 = Integer.valueOf(o1.substring(o1.lastIndexOf(":") + 1));
        Integer id2 = Integer.valueOf(o2.substring(o2.lastIndexOf(":") + 1));
        return id1.compareTo(id2);
      });
      // Every cache file goes into a single description with a null group.
      dataSourceBuilder.add(DataSourceDesc.create(DataSourceDesc.Scheme.MEMORY, null,
                                                  new Gson().toJson(Lists.newArrayList(cacheFiles),
                                                                    new TypeToken<List>() {
                                                                    }.getType()), null));

    }
    return dataSourceBuilder.build();
  }

  private Map<String, String> getProperties(Tablescan.TableScan tableScan) {
    ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
    // A repeated parameter key makes the ImmutableMap builder throw when build is called.
    for (KeyValuePropertyProtos.KeyValueProperty p : tableScan.getParametersList()) {
      propertyBuilder.put(p.getKey(), p.getValue());
    }
    return propertyBuilder.build();
  }

  protected CacheDistributionInfo getCacheDistributionInfo(List<String> cacheFiles) {
    return CacheUtils.getCacheDistributionInfo(cacheFiles);
  }

  private List<String> getCacheFiles(Map<String, String> properties) {
    // A missing "cache_files" property yields an empty list, which then trips the non-empty
    // assertion when assertions are enabled.
    return new Gson().fromJson(properties.getOrDefault("cache_files", "[]"),
                               new TypeToken<List>() {
                               }.getType());
  }

  @Override
  public List<Integer> getNeededColumnIndex() {
    // Returns a new empty list on every call, so no column indexes are reported.
    return new ArrayList<>();
  }
}
