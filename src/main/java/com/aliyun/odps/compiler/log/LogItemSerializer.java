/*
 * Converts a value of type T into a Gson JsonElement.
 */
package com.aliyun.odps.compiler.log;

import com.google.gson.JsonElement;

public interface LogItemSerializer<T> {
  JsonElement serialize(T data);
}
