package com.aliyun.odps.compiler.compiler;

/**
* Compilation input mode
* */
public enum InputMode {
  /**
   * Path-based input read from files, as used by CompileCommand.
   */
  SCRIPT_FILE, // for CompileCommand
  SCRIPT_STRING, // for string as sql content
}
