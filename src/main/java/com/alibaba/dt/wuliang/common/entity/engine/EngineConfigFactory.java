/*
 * Builds EngineConfig subclasses either from a cluster mode or from JSON. The JSON path reads the
 * string twice: once as the base class to learn its clusterMode, then again as the chosen subclass
 * so all of that subclass's fields are filled.
 */
package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.enums.ClusterMode;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.common.util.Strings;
import com.google.gson.Gson;

/**
 * engineConfig 生成
 *
 */
public class EngineConfigFactory {
  private static final Gson GSON = GsonUtil.getGson();

  /**
   * Covers ODPS, LOCAL and K8S only; any other mode, MYSQL included, throws a WuliangException,
   * and a null mode makes the switch throw NullPointerException.
   */
  public static EngineConfig createEngineConfig(ClusterMode clusterMode) throws WuliangException {
    switch (clusterMode) {
      case ODPS:
        return new OdpsEngineConfig();
      case LOCAL:
        return new LocalEngineConfig();
      case K8S:
        return new K8SEngineConfig();
      default:
        throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "不支持的计算引擎模式:" + clusterMode.name());
    }
  }

  public static EngineConfig createEngineConfigFromStr(String engineConfigStr) throws WuliangException {

    // A missing config yields null rather than an exception, so callers must handle a null result.
    if (engineConfigStr == null || Strings.isNullOrEmpty(engineConfigStr)) {
      return null;
    }

    EngineConfig engineConfig = GSON.fromJson(engineConfigStr, EngineConfig.class);
    // If the JSON has no clusterMode, the switch on null throws NullPointerException instead of
    // the WuliangException in the default branch.
    switch (engineConfig.getClusterMode()) {
      case ODPS:
        return GSON.fromJson(engineConfigStr, OdpsEngineConfig.class);
      case LOCAL:
        return GSON.fromJson(engineConfigStr, LocalEngineConfig.class);
      case K8S:
        return GSON.fromJson(engineConfigStr, K8SEngineConfig.class);
      case MYSQL:
        return GSON.fromJson(engineConfigStr, MySqlEngineConfig.class);
      default:
        throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "不支持的计算引擎模式:" + engineConfig.getClusterMode().name());
    }
  }
}
