package com.aliyun.odps.optimizer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One shared Gson for the optimizer's JSON; maps with non-string keys are written as arrays of
 * entries.
 */
public final class GsonUtils {

  /**
   * Gson instances are thread-safe, so all callers share this one. Without this option, non-string
   * map keys would be written through toString().
   */
  private static final Gson GSON = new GsonBuilder().enableComplexMapKeySerialization().create();

  private GsonUtils() {
  }

  public static String toJson(Object object) {
    return GSON.toJson(object);
  }
}
