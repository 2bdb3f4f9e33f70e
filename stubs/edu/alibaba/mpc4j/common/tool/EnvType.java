// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.tool;

/**
 * Where a protocol runs: STANDARD may use native code, the *_JDK kinds use Java code only.
 */
public enum EnvType {
    STANDARD,
    STANDARD_JDK,
    INLAND,
    INLAND_JDK,
}
