/*
 * Closeable compiler that runs a CompileCommand with a logger, returns an error code and exposes
 * its compile context.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.log.Logger;

import java.io.Closeable;
import java.io.IOException;

/**
 * 表示执行编译过程的接口.
 */
public interface Compiler extends Closeable {
  CompilerContext getContext();
  int compile(CompileCommand command, Logger logger) throws IOException;
}
