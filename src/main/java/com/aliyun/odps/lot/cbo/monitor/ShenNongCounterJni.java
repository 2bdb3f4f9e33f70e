/*
 * Loads the native "planner_shennong" library when the class is first initialized and exposes four
 * static counter calls implemented there.
 */
package com.aliyun.odps.lot.cbo.monitor;

public class ShenNongCounterJni {
  static {
    System.loadLibrary("planner_shennong");
  }
  public static native void constQpsCounter(String name, long value);
  public static native void constSetCounter(String name, long value);
  public static native void constLatencyCounter(String name, long value);
  public static native void constAddCounter(String name, long value);
}
