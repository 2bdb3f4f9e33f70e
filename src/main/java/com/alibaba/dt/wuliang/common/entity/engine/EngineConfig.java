/*
 * Base engine configuration carrying only the cluster mode. Each shown subclass sets that mode in
 * its constructor, and EngineConfigFactory reads it first to choose the concrete class when
 * parsing JSON.
 */
package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.enums.ClusterMode;

/**
 * 所有引擎的配置信息父类
 *
 */
public class EngineConfig {

  protected ClusterMode clusterMode;

  public ClusterMode getClusterMode() {
    return clusterMode;
  }

  public void setClusterMode(ClusterMode clusterMode) {
    this.clusterMode = clusterMode;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof EngineConfig)) return false;
    final EngineConfig other = (EngineConfig) o;
    // Asking other.canEqual(this) lets a subclass that overrides canEqual refuse equality with a
    // plain EngineConfig, keeping equals symmetric.
    if (!other.canEqual((Object) this)) return false;
    final Object this$clusterMode = this.getClusterMode();
    final Object other$clusterMode = other.getClusterMode();
    if (this$clusterMode == null ? other$clusterMode != null : !this$clusterMode.equals(other$clusterMode))
      return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof EngineConfig;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    final Object $clusterMode = this.getClusterMode();
    // A null mode contributes 43, so an unset config hashes to 1*59+43 = 102.
    result = result * PRIME + ($clusterMode == null ? 43 : $clusterMode.hashCode());
    return result;
  }

  public String toString() {
    return "EngineConfig(clusterMode=" + this.getClusterMode() + ")";
  }
}
