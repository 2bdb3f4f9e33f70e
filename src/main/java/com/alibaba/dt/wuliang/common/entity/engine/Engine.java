package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;

/**
 * 运行引擎的接口(Engine)
 *
 */
public interface Engine {
  /**
   * 初始化Engine
   *
   */
  boolean init() throws WuliangException;

  /**
   * 停止任务
   * @param externalId eId
   */
  void killExternal(String externalId);

  /**
   * Releases engine resources. An engine should not be used after this call.
   */
  void close();

  DebugLevel getDebugLevel();

  /**
   * 设置TaskCallBackService
   * @param callbackService TaskCallBackService 服务
   *
   */
  void setTaskCallbackService(TaskCallBackService callbackService);

  /**
   * 执行引擎配置信息
   * @return EngineConfig
   *
   */
  EngineConfig getEngineConfig();

  /**
   * 执行任务
   * @param taskRequest 任务请求信息
   * @return 是否执行成功
   *
   */
  boolean execute(TaskRequest taskRequest) throws WuliangException;

  /**
   * The sink connection for task output. Set it before execute when the task writes out.
   */
  void setOutputConnection(Connection outputConnection);
}
