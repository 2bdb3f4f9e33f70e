/*
 * Wraps a data client with a file listing read from the table's userTblProps JSON instead of from
 * storage. create reads the CustomedFileProvider entry, picks a provider by the config's name, and
 * returns the inner client unchanged when there is no entry. On a provider, the first list call is
 * answered from the config alone through innerList. Each later call goes to the inner client only
 * when the path contains the URI of a configured entry; otherwise that call adds nothing.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.pot.DataSourceProtos;

import com.aliyun.odps.fs.Path;
import com.aliyun.odps.lot.cbo.FailFastException;
import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEventFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CustomizedFileProvider implements DataClient {

  private static final Log LOG = LogFactory.getLog(CustomizedFileProvider.class);

  protected DataClient innerDataClient;

  protected FileListFileProviderConfig config;

  /**
   * Set to false after the first list call, so the first path listed is treated as the root that
   * the config describes; nothing resets it.
   */
  protected boolean isFirstList = true;

  private CustomizedFileProvider(DataClient innerDataClient, FileListFileProviderConfig conf) {
    this.innerDataClient = innerDataClient;
    this.config = conf;
  }

  @Override
  public void list(PathEvent path, List<DataInfo> infos, List<PathEvent> subPaths)
      throws IOException {
    if (isFirstList) {
      innerList(path, infos, subPaths);
      isFirstList = false;
    } else {
      // Relies on innerList having rewritten relative URIs in config.dataInfos to absolute ones.
      // Example: with root "/d/t/" and entry "p1/", a later call for "/d/t/p1/" contains
      // "/d/t/p1/" and is listed by the inner client.
      if (config.dataInfos.stream().anyMatch(p -> path.getPath().contains(p.getUri()))) {
        innerDataClient.list(path, infos, subPaths);
      }
    }
  }

  protected abstract void innerList(
      PathEvent path, List<DataInfo> infos, List<PathEvent> subPaths);

  @Override
  public void close() {
    if (innerDataClient != null) {
      innerDataClient.close();
    }
  }

  public static String getCustomedFileProviderConfig(DataSourceProtos.DataSource dataSource) {
    for (KeyValuePropertyProtos.KeyValueProperty keyValueProperty : dataSource.getTableScan()
        .getParametersList()) {
      if (keyValueProperty.getKey().equals("userTblProps")) {
        return getCustomedFileProvider(keyValueProperty.getValue());
      }
    }
    return null;
  }

  /**
   * Returns null for malformed JSON, when parsing yields null, and when the key is absent;
   * otherwise it returns the raw string stored under CustomedFileProvider.
   */
  public static String getCustomedFileProvider(String value) {
    Map<String, String> map = null;
    try {
      map = new Gson().fromJson(value, Map.class);
    } catch (JsonSyntaxException e) {
      return null;
    }

    if (map == null) {
      return null;
    }

    return map.get("CustomedFileProvider");
  }

  /**
   * Returns innerDataClient itself when the table has no provider setting, and null when the
   * setting names neither known provider.
   */
  public static DataClient create(DataSourceProtos.DataSource dataSource,
      DataClient innerDataClient) {
    String fileProviderStr = CustomizedFileProvider.getCustomedFileProviderConfig(dataSource);
    if (fileProviderStr == null) {
      return innerDataClient;
    }

    FileListFileProviderConfig fileListFileProviderConfig =
        FileListFileProviderConfig.fromJson(fileProviderStr);
    if (fileListFileProviderConfig != null) {
      return new FileListFileProvider(fileListFileProviderConfig,
          innerDataClient);
    }

    DataSetsFileProviderConfig config =
        DataSetsFileProviderConfig.fromJson(fileProviderStr);
    if (config != null) {
      return new DataSetsFileProvider(config, innerDataClient);
    }

    return null;
  }

  static class FileListFileProviderConfig {

    String name;
    List<DataInfo> dataInfos;

    static FileListFileProviderConfig fromJson(String json) {
      try {
        FileListFileProviderConfig config = new Gson().fromJson(json,
            FileListFileProviderConfig.class);
        // The name is compared case-insensitively, and a config naming another provider yields
        // null so that create can try the next type.
        if ("FileListFileProvider".equalsIgnoreCase(config.name)) {
          return config;
        } else {
          return null;
        }
      } catch (JsonSyntaxException e) {
        return null;
      }
    }
  }

  static class FileListFileProvider extends CustomizedFileProvider {

    private FileListFileProvider(FileListFileProviderConfig config, DataClient innerDataClient) {
      super(innerDataClient, config);
    }

    /**
     * Changes the shared config entry. A relative URI is joined to the directory path by plain
     * concatenation, so "/d/t/" and "f1" give "/d/t/f1". An absolute URI must already start with
     * the directory path, or the query fails fast.
     */
    private void checkPath(PathEvent dir, DataInfo entryStatus) {
      String uri = entryStatus.getUri();
      Path p = new Path(uri);
      if (p.isAbsolute()) {
        if ((!uri.startsWith(dir.getPath()))) {
          throw new FailFastException("Path " + uri + " not belong to " + dir.getPath());
        }
      } else {
        entryStatus.setUri(dir.getPath() + uri);
      }
    }

    @Override
    protected void innerList(PathEvent path, List<DataInfo> infos, List<PathEvent> subPaths) {
      for (DataInfo entryStatus : config.dataInfos) {
        checkPath(path, entryStatus);
        // Entries ending in "/" become subdirectory events in the same group as the listed path,
        // and the rest are treated as files.
        if (entryStatus.getUri().endsWith("/")) {
          PathEvent subdir = PathEventFactory.INSTANCE.newInstance();
          subdir.setGroup(path.getGroup());
          subdir.setPath(entryStatus.getUri());
          subPaths.add(subdir);
        } else {
          // Zero-size files are kept; only negative sizes fail.
          if (entryStatus.getSize() < 0) {
            throw new FailFastException(
                "Path " + entryStatus.getUri() + " has invalid size " + entryStatus.getSize());
          } else {
            infos.add(entryStatus);
          }
        }
      }
    }
  }

  /**
   * Same JSON shape as the file-list config plus a list of data set strings; it is chosen when the
   * name is DataSetsFileProvider.
   */
  static class DataSetsFileProviderConfig extends FileListFileProviderConfig {

    List<String> dataSetsConfigs;

    static DataSetsFileProviderConfig fromJson(String json) {
      try {
        DataSetsFileProviderConfig config = new Gson().fromJson(json,
            DataSetsFileProviderConfig.class);
        if ("DataSetsFileProvider".equalsIgnoreCase(config.name)) {
          return config;
        } else {
          return null;
        }
      } catch (JsonSyntaxException e) {
        return null;
      }
    }
  }

  static class DataSetsFileProvider extends CustomizedFileProvider {

    private DataSetsFileProvider(DataSetsFileProviderConfig config,
        DataClient innerDataClient) {
      super(innerDataClient, config);
    }

    @Override
    protected void innerList(PathEvent path, List<DataInfo> infos, List<PathEvent> subPaths) {
      throw new RuntimeException("NotImplements");
    }
  }
}
