/*
 * Log items whose text comes from the shared compiler resource bundle. Each constructor passes
 * that bundle, with the level, category, message key and params, to ResourceBundleLogItem. The
 * three constructors differ only in whether no position, a start position, or a start and end
 * position is supplied.
 */
package com.aliyun.odps.compiler.log;

public class CompilerLogItem extends ResourceBundleLogItem {
  public CompilerLogItem(LogLevel level, String category, String messageKey, Object... params) {
    super(CompilerMessages.compilerMessages, level, category, messageKey, params);
  }

  public CompilerLogItem(LogLevel level, TokenPosition pos, String category, String messageKey, Object... params) {
    super(CompilerMessages.compilerMessages, level, pos, category, messageKey, params);
  }

  public CompilerLogItem(LogLevel level, TokenPosition pos, TokenPosition endPos, String category, String messageKey, Object... params) {
    super(CompilerMessages.compilerMessages, level, pos, endPos, category, messageKey, params);
  }
}
