/*
 * A hint is a name plus an ordered list of string arguments.
 */
package com.aliyun.odps.compiler.hint;

import java.util.List;

public interface Hint {
  String getName();
  List<String> getArgs();
}
