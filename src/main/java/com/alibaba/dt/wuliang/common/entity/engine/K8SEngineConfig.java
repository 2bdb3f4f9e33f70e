/*
 * Local engine configuration for K8S mode that adds a kubeconfig path. Its constructors run the
 * parent constructor first, then overwrite the LOCAL mode with K8S.
 */
package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.enums.ClusterMode;

/**
 * k8s config
 *
 */
public class K8SEngineConfig extends LocalEngineConfig {

  /**
   * Built from HOME when each instance is created, e.g. HOME=/home/app gives
   * /home/app/.kube/config. If HOME is unset, string concatenation yields null/.kube/config.
   */
  private String kubeConfigPath = System.getenv("HOME") + "/.kube/config";

  public K8SEngineConfig() {
    this.clusterMode = ClusterMode.K8S;
  }

  public K8SEngineConfig(String configPath) {
    this.clusterMode = ClusterMode.K8S;
    this.kubeConfigPath = configPath;
  }

  public String getKubeConfigPath() {
    return kubeConfigPath;
  }

  public void setKubeConfigPath(final String kubeConfigPath) {
    this.kubeConfigPath = kubeConfigPath;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof K8SEngineConfig)) return false;
    final K8SEngineConfig other = (K8SEngineConfig) o;
    // Compares only kubeConfigPath, so two configs that differ only in inherited fields such as
    // localBasePath or fsType, or in cluster mode, are equal.
    if (!other.canEqual((Object) this)) return false;
    final Object this$kubeConfigPath = this.getKubeConfigPath();
    final Object other$kubeConfigPath = other.getKubeConfigPath();
    if (this$kubeConfigPath == null ? other$kubeConfigPath != null : !this$kubeConfigPath.equals(other$kubeConfigPath))
      return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof K8SEngineConfig;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    final Object $kubeConfigPath = this.getKubeConfigPath();
    // Likewise hashes only the path, which keeps it consistent with equals.
    result = result * PRIME + ($kubeConfigPath == null ? 43 : $kubeConfigPath.hashCode());
    return result;
  }

  public String toString() {
    return "K8SEngineConfig(kubeConfigPath=" + this.getKubeConfigPath() + ")";
  }
}
