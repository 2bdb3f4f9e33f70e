/*
 * Compiler part that is handed the compile context through initialize.
 */
package com.aliyun.odps.compiler.compiler;

/**
 * 表示Compiler的一个组件.
 */
public interface CompilerComponent {
  void initialize(CompilerContext context);
}
