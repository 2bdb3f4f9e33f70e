/*
 * Compiler component that turns a Script into code of the format it names.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.Script;

public interface CodeGenerator extends CompilerComponent {
  String getFormat();

  CodeOutput generate(Script script);
}
