/*
 * Plug-in that builds an Odps session from properties. OdpsFactory creates it by reflection
 * through a no-argument constructor.
 */
package com.aliyun.odps.compiler.meta;

import java.util.Properties;

public interface OdpsProvider {
  Odps createOdps(Properties props);
}
