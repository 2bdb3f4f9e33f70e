package com.aliyun.odps.compiler.compiler;

/**
 * 指示当前对象的工作模式：编译模式、DDL提取模式、提交模式等。
 * 各个场景所关心的属性各有侧重。模式值必须唯一。
 */
enum RunMode {
  /**
   * Each command passes its own mode to the Command constructor.
   */
  Compile,  // CompileCommand
  DDLGen,   // DDLGenCommand
  Submit    // SubmitCommand
};
