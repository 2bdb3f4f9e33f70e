/*
 * Compiler component contract for handing out leaf data tasks, tracking pending ones, accepting
 * result dump paths and serializing the plan to bytes.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;

import java.util.List;

public interface TaskDriver extends CompilerComponent {
  List<? extends DataTask> pruneLeafTasks();
  boolean hasPendingTasks();
  void finishTasksWithResults(List<String> dumpPaths);

  CompilerContext getCompilerContext();
  DataTask getRoot();
  byte[] plan2ByteArray();
}
