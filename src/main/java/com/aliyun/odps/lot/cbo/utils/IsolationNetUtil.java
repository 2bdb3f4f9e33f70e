/*
 * Runs only when the public-mode setting is true. For an external table whose location begins with
 * "jdbc", the code parses the rest of the location as a URI. If the host ends with
 * HOLO_HOST_SUFFIX, it appends that host and a ";" to the isolation network white list in the
 * config.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IsolationNetUtil {
  private static final Log LOG = LogFactory.getLog(IsolationNetUtil.class);

  public static final String JDBC_SCHEME = "jdbc";
  private static final String HOLO_HOST_SUFFIX = "hologres.aliyuncs.com";

  public static void appendNetWhiteList(OdpsTable table, OptimizerConfig config) {
    if (!Boolean.parseBoolean(config.getOrDefault("alsario.odps.mode.public", "false"))) {
      return;
    }
    String whiteList = config.getOrDefault("odps.sql.isolation.network.white.list", "");
    if (table.isExternal() && table.getStorageDescriptor() != null
            && table.getStorageDescriptor().getLocation() != null
            && table.getStorageDescriptor().getLocation().toLowerCase().startsWith(JDBC_SCHEME)) {
      URI uri;
      try {
        String jdbcConnStr = table.getStorageDescriptor().getLocation();
        // strip the leading "jdbc:" so the rest parses as a URI
        String location = jdbcConnStr.substring(JDBC_SCHEME.length() + 1);
        uri = new URI(location);
      } catch (URISyntaxException e) {
        throw new RuntimeException("Invalid location "
                + "value for external table: "
                + table.getStorageDescriptor().getLocation() + " "
                + e.toString());
      }

      String host = uri.getHost();
      if (validJdbcHost(host)) {
        // Appends to whatever list the config already holds; an empty list plus host h becomes
        // "h;".
        config.set("odps.sql.isolation.network.white.list", whiteList + host + ";");
        LOG.info("Add network isolation white list: " + host);
      }
    }
  }

  private static boolean validJdbcHost(String host) {
    // A URI with no host part, which gives a null host, is never added.
    return host != null && host.endsWith(HOLO_HOST_SUFFIX);
  }
}
