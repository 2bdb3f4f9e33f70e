package com.aliyun.odps.compiler.fdw;

import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.meta.Server;

import java.util.Set;

/**
 * 外表插件接口
 */
public interface ForeignDataWrapper extends FunctionExecutionContextInsider {
  /**
   * 返回外表插件名称
   */
  String getName();

  /**
   * 实现跨库query
   */
  String execute(Server server, String query);

  /**
   * 用于校验创建server时必须指定的options
   */
  Set<String> getRequiredOptions();

  /**
   *  用于校验创建server时允许指定的options
   */
  Set<String> getAllowedOptions();
}
