/*
 * Single-method callback that receives an int index to dump.
 */
package com.aliyun.odps.runtime;

public interface ViewDumper {
    void dump(int idx);
}
