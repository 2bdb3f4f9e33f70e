package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;

import java.util.Map;

/**
 * During task execution, a {@link TaskRefiller} is used to replace part of the current
 * {@link TaskOp operation tree}. Its main responsibility is to convert from leaf {@link DataTask}
 * node result to a strongly typed {@link TaskOp}.
 */
public interface TaskRefiller extends CompilerComponent {

  /**
   * Refills part of a {@link TaskOp}.
   *
   * @param target The target to replace/refill.
   * @param taskResults Results returned from {@link DataTask}s, keyed by task id.
   */
  void refill(SyntaxTreeNode target, Map<String, Object> taskResults);
}
