/*
 * Name filters for listing: directories must start with "subdata_", and files must be non-empty,
 * not "schema" and not begin with a dot.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import org.apache.commons.lang.StringUtils;

public class PathFilter {

  public boolean isValidDirectory(String pathName) {
    return !StringUtils.isEmpty(pathName) && pathName.startsWith("subdata_");
  }

  public boolean isValidFile(String pathName) {
    return !StringUtils.isEmpty(pathName) && !"schema".equals(pathName) && !pathName.startsWith(".");
  }

}
