package com.aliyun.odps.lot.cbo.converter;

import java.util.Map;

/**
 * Normalizes the locations of external tables for the runtime: object store locations get the
 * endpoint of the settings when they name only a bucket ("oss://bucket/dir/" becomes
 * "oss://endpoint/bucket/dir/"), and directory locations end with a slash.
 */
public final class LocationUtils {

  private static final String OSS_PREFIX = "oss://";
  /**
   * Setting that names the object store endpoint the compute cluster reaches.
   */
  public static final String OSS_ENDPOINT_KEY = "odps.oss.endpoint";

  private LocationUtils() {
  }

  public static String normalizeOSSUri(String location, Map<String, String> properties) {
    if (location == null || !location.toLowerCase().startsWith(OSS_PREFIX)) {
      return location;
    }
    String rest = location.substring(OSS_PREFIX.length());
    int slash = rest.indexOf('/');
    String first = slash < 0 ? rest : rest.substring(0, slash);
    String endpoint = properties == null ? null : properties.get(OSS_ENDPOINT_KEY);
    // A first segment containing a dot is taken to be an endpoint already and is left alone; with
    // no endpoint setting the bucket stays bare.
    if (!first.contains(".") && endpoint != null && !endpoint.isEmpty()) {
      endpoint = endpoint.replaceFirst("^[a-zA-Z]+://", "");
      rest = endpoint + "/" + rest;
    }
    String normalized = OSS_PREFIX + rest;
    // A location that already ends in "/" is not given a second one.
    return normalized.endsWith("/") ? normalized : normalized + "/";
  }

  public static String normalizeOSSLocation(String location, Map<String, String> config) {
    return normalizeOSSUri(location, config);
  }

  /**
   * The location the runtime reads an external table from: object store locations are
   * normalized with the table parameters over the settings; other locations are kept.
   */
  public static String processUnstructuredPath(String location, Map<String, String> parameters,
                                               Map<String, String> settings, String owner) {
    if (location == null) {
      return null;
    }
    if (!location.toLowerCase().startsWith(OSS_PREFIX)) {
      return location;
    }
    java.util.Map<String, String> combined = new java.util.HashMap<>();
    if (settings != null) {
      combined.putAll(settings);
    }
    if (parameters != null) {
      // Added after the settings, so a table parameter wins over a setting with the same key.
      combined.putAll(parameters);
    }
    return normalizeOSSUri(location, combined);
  }
}
