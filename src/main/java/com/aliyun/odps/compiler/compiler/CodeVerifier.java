/*
 * Compiler component that checks named generated code and reports success as a boolean.
 */
package com.aliyun.odps.compiler.compiler;

public interface CodeVerifier extends CompilerComponent {
  String getInputFormat();

  String getOutputFormat();

  boolean verify(String name, CodeOutput code, CompilerOutput output);
}
