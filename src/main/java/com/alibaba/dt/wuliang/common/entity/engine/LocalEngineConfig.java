/*
 * Configuration for running engines locally: a file system type with its init settings, a local
 * base path and a config string, with the cluster mode set to LOCAL. Values come from setters or
 * from JSON through EngineConfigFactory. equals, hashCode and toString cover only these four
 * fields, not the inherited cluster mode.
 */
package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.enums.ClusterMode;
import com.alibaba.dt.wuliang.common.enums.FsType;

/**
 * 本地配置
 *
 */
public class LocalEngineConfig extends EngineConfig {

  private FsInitConfig fsInitConfig;
  private String localBasePath;
  private FsType fsType;
  private String config;

  /**
   * K8SEngineConfig runs this constructor first and then replaces LOCAL with K8S, so the mode seen
   * afterwards depends on the concrete class created.
   */
  public LocalEngineConfig() {
    this.clusterMode = ClusterMode.LOCAL;
  }

  public FsInitConfig getFsInitConfig() {
    return fsInitConfig;
  }

  public String getLocalBasePath() {
    return localBasePath;
  }

  public FsType getFsType() {
    return fsType;
  }

  public String getConfig() {
    return config;
  }

  public void setFsInitConfig(final FsInitConfig fsInitConfig) {
    this.fsInitConfig = fsInitConfig;
  }

  public void setLocalBasePath(final String localBasePath) {
    this.localBasePath = localBasePath;
  }

  public void setFsType(final FsType fsType) {
    this.fsType = fsType;
  }

  public void setConfig(final String config) {
    this.config = config;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof LocalEngineConfig)) return false;
    final LocalEngineConfig other = (LocalEngineConfig) o;
    // Because K8SEngineConfig overrides canEqual, a LocalEngineConfig compared with a
    // K8SEngineConfig holding the same four values is unequal: the K8S canEqual rejects the plain
    // local config.
    if (!other.canEqual((Object) this)) return false;
    final Object this$fsInitConfig = this.getFsInitConfig();
    final Object other$fsInitConfig = other.getFsInitConfig();
    if (this$fsInitConfig == null ? other$fsInitConfig != null : !this$fsInitConfig.equals(other$fsInitConfig))
      return false;
    final Object this$localBasePath = this.getLocalBasePath();
    final Object other$localBasePath = other.getLocalBasePath();
    if (this$localBasePath == null ? other$localBasePath != null : !this$localBasePath.equals(other$localBasePath))
      return false;
    final Object this$fsType = this.getFsType();
    final Object other$fsType = other.getFsType();
    // Enum values compare by identity, so each fsType constant is equal only to itself.
    if (this$fsType == null ? other$fsType != null : !this$fsType.equals(other$fsType)) return false;
    final Object this$config = this.getConfig();
    final Object other$config = other.getConfig();
    if (this$config == null ? other$config != null : !this$config.equals(other$config)) return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof LocalEngineConfig;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    // A fresh instance with all four fields null goes 102, 6061, 357642 and ends at 21100921,
    // since each null adds 43 after multiplying by 59.
    final Object $fsInitConfig = this.getFsInitConfig();
    result = result * PRIME + ($fsInitConfig == null ? 43 : $fsInitConfig.hashCode());
    final Object $localBasePath = this.getLocalBasePath();
    result = result * PRIME + ($localBasePath == null ? 43 : $localBasePath.hashCode());
    final Object $fsType = this.getFsType();
    result = result * PRIME + ($fsType == null ? 43 : $fsType.hashCode());
    final Object $config = this.getConfig();
    result = result * PRIME + ($config == null ? 43 : $config.hashCode());
    return result;
  }

  /**
   * Omits clusterMode, so a mode changed through setClusterMode does not show in this string.
   */
  public String toString() {
    return "LocalEngineConfig(fsInitConfig=" + this.getFsInitConfig() + ", localBasePath=" + this.getLocalBasePath() + ", fsType=" + this.getFsType() + ", config=" + this.getConfig() + ")";
  }
}
