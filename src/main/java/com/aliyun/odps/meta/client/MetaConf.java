/*
 * Holds meta manager settings as a Properties. ConfVar pairs each well-known key with a default
 * string. getVar falls back to that default when the key is absent, and the boolean and long
 * getters trim and parse the result. The Properties constructor flattens the source's defaults
 * into direct entries.
 */
package com.aliyun.odps.meta.client;

import java.util.Map;
import java.util.Properties;

/**
 * Settings of the meta manager: a Properties whose well-known keys and defaults are the
 * {@link ConfVar} entries.
 */
public class MetaConf extends Properties {

  public enum ConfVar {
    META_MODE("meta.mode", "OFFLINE"),
    /**
     * The constant name is used as it stands; its key is metaservice.scratchdir.
     */
    META_SCATCHDIR("metaservice.scratchdir", "."),
    META_DEFAULT_PROJECT("meta.default.project", ""),
    META_METASTORE_JSON("meta.metastore.json", ""),
    META_METASTORE_PRELOAD_FILE("meta.metastore.preload.file", ""),
    META_METASTORE_RESOURCE_DIR("meta.metastore.resource.dir", ""),
    ODPS_COLUMN_STAT_ENABLE("odps.column.stat.enable", "true"),
    ODPS_CORRELATIVE_COLUMN_STAT_ENABLE("odps.correlative.column.stat.enable", "true"),
    TASK_RESOURCE_HELPER_HANDLER("task.resource.helper.handler", "0"),
    META_EXCEPTION_THROW("meta.exception.throw", "false"),
    OFFLINE_FETCH_SIZE_FORCE("meta.offline.fetch.size.force", "false");

    public final String name;
    public final String defaultVal;

    ConfVar(String name, String defaultVal) {
      this.name = name;
      this.defaultVal = defaultVal;
    }
  }

  public MetaConf() {
    super();
  }

  /**
   * entrySet copies only direct entries, including non-string ones. stringPropertyNames also walks
   * the source's defaults chain, so the second loop adds default values that no direct entry
   * already set. A null argument gives an empty conf.
   */
  public MetaConf(Properties properties) {
    super();
    if (properties != null) {
      for (Map.Entry<Object, Object> e : properties.entrySet()) {
        put(e.getKey(), e.getValue());
      }
      for (String name : properties.stringPropertyNames()) {
        if (!containsKey(name)) {
          setProperty(name, properties.getProperty(name));
        }
      }
    }
  }

  public String getVar(ConfVar var) {
    // The default applies only when the key is absent; a key set to an empty string returns the
    // empty string.
    return getProperty(var.name, var.defaultVal);
  }

  public void setVar(ConfVar var, String value) {
    setProperty(var.name, value);
  }

  public boolean getBooleanVar(ConfVar var) {
    // Anything other than "true", ignoring case, after trimming is false: " TRUE " gives true, and
    // "yes" gives false.
    return Boolean.parseBoolean(getVar(var).trim());
  }

  public long getLongVar(ConfVar var) {
    // A value that is not a decimal long throws NumberFormatException; META_DEFAULT_PROJECT's
    // empty default is one such value.
    return Long.parseLong(getVar(var).trim());
  }
}
