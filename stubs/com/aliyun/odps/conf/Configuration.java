// Stand-in for the compute-service SDK's key/value job configuration (outside code): string
// settings with typed getters; values that do not parse give the default.
package com.aliyun.odps.conf;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Configuration implements Iterable<Map.Entry<String, String>> {

  private final Properties props = new Properties();

  public Configuration() {
    this(true);
  }

  /**
   * loadDefaults: the stand-in has no default resources, so both forms start empty.
   */
  public Configuration(boolean loadDefaults) {
  }

  public String get(String name) {
    return props.getProperty(name);
  }

  public String get(String name, String defaultValue) {
    return props.getProperty(name, defaultValue);
  }

  public void set(String name, String value) {
    if (value == null) {
      props.remove(name);
    } else {
      props.setProperty(name, value);
    }
  }

  public int getInt(String name, int defaultValue) {
    String v = get(name);
    if (v == null) {
      return defaultValue;
    }
    try {
      return Integer.decode(v.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public long getLong(String name, long defaultValue) {
    String v = get(name);
    if (v == null) {
      return defaultValue;
    }
    try {
      return Long.decode(v.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String v = get(name);
    if (v == null) {
      return defaultValue;
    }
    v = v.trim();
    if ("true".equalsIgnoreCase(v)) {
      return true;
    }
    if ("false".equalsIgnoreCase(v)) {
      return false;
    }
    return defaultValue;
  }

  public void setBoolean(String name, boolean value) {
    set(name, Boolean.toString(value));
  }

  /** The settings, by name. */
  @Override
  public Iterator<Map.Entry<String, String>> iterator() {
    Map<String, String> m = new TreeMap<String, String>();
    for (String k : props.stringPropertyNames()) {
      m.put(k, props.getProperty(k));
    }
    return m.entrySet().iterator();
  }
}
