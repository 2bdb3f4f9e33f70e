/*
 * Holds a fixed set of configuration names treated as internal and answers membership lookups
 * against it. Names match exactly, with no prefix matching or case folding.
 */
package com.aliyun.odps.meta2.util;

import com.google.common.collect.Sets;

import java.util.Set;

public class MetaConfUtil {
  /**
   * Filled once by the static block below, and not changed anywhere else in this class.
   */
  private static Set<String> internalMetaConf = Sets.newHashSet();

  static {
    internalMetaConf.add("odps.meta.partition.load.bypredicate.enable");
    internalMetaConf.add("meta.mode");
    internalMetaConf.add("meta.offline.fetch.size.force");
    internalMetaConf.add("odps_sts_token_mgr_server_odps_sts_token_fetch_uri");
    internalMetaConf.add("odps_sts_token_mgr_server_odps_ram_access_key_id");
    internalMetaConf.add("odps_sts_token_mgr_server_odps_ram_access_key_secret");
    internalMetaConf.add("ram_host");
    internalMetaConf.add("ram_key_id");
    internalMetaConf.add("ram_key_secret");
  }

  public static boolean isInternalProperty(String name) {
    return internalMetaConf.contains(name);
  }
}
