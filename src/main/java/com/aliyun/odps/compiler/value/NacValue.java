package com.aliyun.odps.compiler.value;

/**
 * Holds NAC ("not a constant"), the marker value of an expression whose value is not known at
 * compile time. It is compared by identity.
 */
public interface NacValue {
  /**
   * An anonymous object, so only this reference equals it; toString only serves printing.
   */
  Object NAC = new Object() {
    @Override
    public String toString() {
      return "NAC";
    }
  };
}
