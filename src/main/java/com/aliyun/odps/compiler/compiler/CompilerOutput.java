/*
 * Store of generated code outputs, added and fetched by name.
 */
package com.aliyun.odps.compiler.compiler;

public interface CompilerOutput {
  void addOutput(String name, CodeOutput code);

  CodeOutput getCodeOutput(String name);
}
