/*
 * Builds the settings map that is sent on to the metastore client from a Properties object or a
 * string map. Both public overloads adapt their source to a private wrapper interface and share
 * one filter. The filter walks a fixed, ordered table of known keys with defaults, then merges
 * extra parameters parsed from a JSON string. The result keeps the order of that table, followed
 * by any extra keys in parsed order.
 */
package com.aliyun.odps.meta2.client.meta;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class MetaStoreSettingUtil {

  private interface PropertiesWrapper {
    Object getOrDefault(String key, String defaultValue);

    String getProperty(String key);
  }

  /**
   * A null default means the key appears in the output only when the caller supplies a non-empty
   * value; the LinkedHashMap fixes the order in which keys are emitted.
   */
  private static Map<String, String> metaStoreSettingsWithDefaultValue = new LinkedHashMap<>();
  static {
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_DIRECT_READ_ROUTE, "false");
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_CHOOSE_CLUSTER_PARTITIONS_MAX,
            "100000");
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_READ_ROUTE_PARAMETER, null);
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_READ_ROUTE_DEFAULT_ALGORITHM, null);
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_REPLICATION_WAIT_TIMEOUT, null);
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_FINISH_REPLICATION_TIME_THRESHOLD,
            null);
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_INSTANCE_PRIORITY, null);
    metaStoreSettingsWithDefaultValue.put(
            MetaHiveClient.COM_ALIYUN_ODPS_METASTORE_HEADER_TRACE_INSTANCEID, null);
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.COM_ALIYUN_ODPS_USER_NAME, null);
    metaStoreSettingsWithDefaultValue.put(
            MetaHiveClient.ODPS_REPLICATION_DEFAULT_CLUSTER_REPLICATED, "true");
    metaStoreSettingsWithDefaultValue.put("odps.metastore.use.column.stats.without.version", null);
    // allow metastore use slave
    metaStoreSettingsWithDefaultValue.put(MetaHiveClient.ODPS_METASTORE_USE_SLAVE, "false");
  }

  public static Map<String, String> filterSettings(Properties properties) {
    // Properties.getOrDefault consults only entries stored directly in the object, not its
    // defaults chain, whereas getProperty below does consult the defaults.
    return filterSettings(new PropertiesWrapper() {
      @Override
      public Object getOrDefault(String key, String defaultValue) {
        // Returns Object because a Properties instance can hold non-String values; the filter
        // converts them with toString.
        return properties.getOrDefault(key, defaultValue);
      }

      @Override
      public String getProperty(String key) {
        return properties.getProperty(key);
      }
    });
  }

  public static Map<String, String> filterSettings(Map<String, String> properties) {
    return filterSettings(new PropertiesWrapper() {
      @Override
      public Object getOrDefault(String key, String defaultValue) {
        return properties.getOrDefault(key, defaultValue);
      }

      @Override
      public String getProperty(String key) {
        return properties.get(key);
      }
    });
  }

  public static Map<String, String> filterSettings(PropertiesWrapper properties) {
    Map<String, String> ret = new LinkedHashMap<>(metaStoreSettingsWithDefaultValue.size());
    for (Map.Entry<String, String> it : metaStoreSettingsWithDefaultValue.entrySet()) {
      // Example: if ODPS_DIRECT_READ_ROUTE is absent the default "false" is kept, if
      // ODPS_INSTANCE_PRIORITY is absent its null default drops it, and an explicit "" for either
      // drops the key entirely rather than falling back to the default.
      Object value = properties.getOrDefault(it.getKey(), it.getValue());
      if (value != null) {
        String str = value.toString();
        if (!StringUtils.isEmpty(str)) {
          ret.put(it.getKey(), str);
        }
      }
    }

    String extraHiveParametersStr = properties.getProperty(MetaHiveClient.EXTRA_HIVE_PARAMETERS);
    if (extraHiveParametersStr != null) {
      // Gson throws JsonSyntaxException when the string is not valid JSON for a map of strings.
      Map<String, String> extraHiveParameters =
              new Gson().fromJson(extraHiveParametersStr, new TypeToken<Map<String, String>>() {
              }.getType());
      for (Map.Entry<String, String> it : extraHiveParameters.entrySet()) {
        // putIfAbsent lets the fixed settings win: with extra
        // {"odps.metastore.use.slave":"true","x":"1"} and the default "false" already present, the
        // result keeps "false" and adds only "x".
        ret.putIfAbsent(it.getKey(), it.getValue());
      }
    }
    return ret;
  }
}
