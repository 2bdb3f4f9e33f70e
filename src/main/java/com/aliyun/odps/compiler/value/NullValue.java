package com.aliyun.odps.compiler.value;

/**
 * Holds NUL, the marker value of an expression known at compile time to be NULL, so it can be told
 * apart from "no value recorded". It is compared by identity.
 */
public interface NullValue {
  /**
   * Only this reference equals it, which keeps Java null free to mean that no value was recorded.
   */
  Object NUL = new Object() {
    @Override
    public String toString() {
      return "NUL";
    }
  };
}
