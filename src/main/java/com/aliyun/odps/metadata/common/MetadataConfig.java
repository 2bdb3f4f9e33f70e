/*
 * Loads a Properties file from the classpath and exposes it through three views, Metastore,
 * Catalog and MetaServer. The views share the same properties and differ only in key prefix. Each
 * getter builds its key as prefix plus a fixed suffix and reads it through getProperty, so a key
 * that is absent throws at read time rather than at load. Numeric settings are parsed on every
 * call.
 */
package com.aliyun.odps.metadata.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Config for Metadata
 *
 */
public class MetadataConfig {

  private static Log LOG = LogFactory.getLog(MetadataConfig.class);

  private static final String METASTORE_PREFIX = "metastore.";
  private static final String CATALOG_PREFIX = "catalog.";
  private static final String METASERVER_PREFIX = "metaserver.";
  private static final String HOST = "host";
  private static final String PORT = "port";
  private static final String TIMEOUT = "timeout";
  private static final String CONNECT_TIMEOUT = "connect.timeout";
  private static final String DDL_TIMEOUT = "ddl.timeout";
  private static final String PROJECT = "project";
  private static final String CLUSTER_NAME = "cluster";
  private static final String CLUSTER_NUWA = "cluster.nuwa";
  private static final String TABLE = "table";
  private static final String PART_TABLE = "part.table";
  private static final String MAX_RETRY_TIMES = "max.retry.times";
  private static final String MAX_CONNECT_RETRY_TIMES = "max.connect.retry.times";
  private static final String RETRY_INTERVAL = "retry.interval";

  /**
   * Filled once by loadConfig and read by all three views.
   */
  private final Properties props = new Properties();

  /**
   * Used only in error messages; set after a successful load.
   */
  private String configFile;

  /**
   * Keys are the prefix plus a suffix: Metastore.getPort() reads "metastore.port", and
   * Catalog.getDDLTimeout() reads "catalog.ddl.timeout".
   */
  public final Config Metastore = new Config(METASTORE_PREFIX);
  public final Config Catalog = new Config(CATALOG_PREFIX);
  public final Config MetaServer = new Config(METASERVER_PREFIX);

  /**
   * A non-static inner class, so each view reads the outer instance's props and configFile.
   */
  public class Config {
    private String prefix;

    public String getHost() {
      return MetadataConfig.this.getHost(prefix);
    }

    public int getPort() {
      return MetadataConfig.this.getPort(prefix);
    }

    public int getTimeout() {
      return MetadataConfig.this.getTimeout(prefix);
    }

    public int getConnectTimeout() {
      return MetadataConfig.this.getConnectTimeout(prefix);
    }

    public int getDDLTimeout() {
      return MetadataConfig.this.getDDLTimeout(prefix);
    }

    public String getProject() {
      return MetadataConfig.this.getProject(prefix);
    }

    public String getClusterName() {
      return MetadataConfig.this.getClusterName(prefix);
    }

    public String getTable() {
      return MetadataConfig.this.getTable(prefix);
    }

    public String getClusterNuwa() {
      return MetadataConfig.this.getClusterNuwa(prefix);
    }

    public String getPartTable() {
      return MetadataConfig.this.getPartTable(prefix);
    }

    public int getMaxRetryTimes() {
      return MetadataConfig.this.getMaxRetryTimes(prefix);
    }

    public int getMaxConnectRetryTimes() {
      return MetadataConfig.this.getMaxConnectRetryTimes(prefix);
    }

    public int getRetryInterval() {
      return MetadataConfig.this.getRetryInterval(prefix);
    }

    private Config() {
    }

    private Config(String profile) {
      prefix = profile;
    }
  }

  /**
   * The class loader resolves the name relative to the classpath root. If the resource is absent,
   * the stream is null and Properties.load throws a NullPointerException. That exception, and any
   * I/O or format error, is wrapped in a RuntimeException naming the file.
   */
  public static MetadataConfig loadConfig(String configFile) {
    InputStream is = null;
    MetadataConfig config = new MetadataConfig();
    try {
      is = MetadataConfig.class.getClassLoader().getResourceAsStream(configFile);
      config.props.load(is);
      LOG.info("Load configuration from " + configFile + ", properties : " + config.props);
      config.configFile = configFile;
    } catch (Exception e) {
      throw new RuntimeException("Failed to load config:" + configFile, e);
    } finally {
      // A failure to close is ignored so it cannot hide the load result or the original error.
      if (null != is) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }

    return config;
  }

  /**
   * Reads the bundled metadata_default.conf resource and fails the way loadConfig does if it is
   * absent.
   */
  public static MetadataConfig defaultConfig() {
    return loadConfig("metadata_default.conf");
  }

  private MetadataConfig() {
  }

  private String getProject(String prefix) {
    return getProperty(prefix + PROJECT);
  }

  private String getHost(String prefix) {
    return getProperty(prefix + HOST);
  }

  /**
   * Integer.valueOf throws NumberFormatException for non-numeric text such as
   * "metastore.port=abc"; "8080" gives 8080. The same holds for every int getter.
   */
  private int getPort(String prefix) {
    return Integer.valueOf(getProperty(prefix + PORT));
  }

  private int getTimeout(String prefix) {
    return Integer.valueOf(getProperty(prefix + TIMEOUT));
  }

  private int getConnectTimeout(String prefix) {
    return Integer.valueOf(getProperty(prefix + CONNECT_TIMEOUT));
  }

  private int getDDLTimeout(String prefix) {
    return Integer.valueOf(getProperty(prefix + DDL_TIMEOUT));
  }

  private String getTable(String prefix) {
    return getProperty(prefix + TABLE);
  }

  private String getPartTable(String prefix) {
    return getProperty(prefix + PART_TABLE);
  }

  private String getClusterName(String prefix) {
    return getProperty(prefix + CLUSTER_NAME);
  }

  private String getClusterNuwa(String prefix) {
    return getProperty(prefix + CLUSTER_NUWA);
  }

  private int getMaxRetryTimes(String prefix) {
    return Integer.valueOf(getProperty(prefix + MAX_RETRY_TIMES));
  }

  private int getMaxConnectRetryTimes(String prefix) {
    return Integer.valueOf(getProperty(prefix + MAX_CONNECT_RETRY_TIMES));
  }

  private int getRetryInterval(String prefix) {
    return Integer.valueOf(getProperty(prefix + RETRY_INTERVAL));
  }

  /**
   * No default is applied: an absent key such as "catalog.host" throws a RuntimeException naming
   * the key and the file. A key present with an empty value returns "", which string getters pass
   * on and int getters reject.
   */
  private String getProperty(String key) {
    String p = props.getProperty(key);
    if (p == null) {
      throw new RuntimeException("Config property:" + key + " does not exist in " + configFile);
    }
    return p;
  }
}
