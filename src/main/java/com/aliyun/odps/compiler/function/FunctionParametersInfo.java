/*
 * Holds a function's ordered parameter list and the modifiers it requires, each with a
 * RequirementLevel.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;
import java.util.Map;

/**
 * 描述Function参数的信息
 *
 */
public interface FunctionParametersInfo  {
  List<FunctionParameterInfo> getParameters();

  // 返回需要提供的modifier及其要求级别
  Map<ModifierType, RequirementLevel> getModifierRequirements();
}
