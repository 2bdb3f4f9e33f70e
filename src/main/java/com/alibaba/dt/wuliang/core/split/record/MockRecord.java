/*
 * Generates ids instead of reading data: each getString ignores the label, returns ID_ plus a
 * per-call counter, and appends the thread name once the counter reaches change, e.g. change 2:
 * ID_0, ID_1, ID_2_main.
 */
package com.alibaba.dt.wuliang.core.split.record;

import com.alibaba.dt.wuliang.common.WuliangException;

public class MockRecord extends Record {
    private int current = 0;

    private int change = 7;

    public MockRecord(int current, int change) {
        this.current = current;
        this.change = change;
    }

    @Override
    public String getString(String columnLabel) throws WuliangException {
        if (current < change) {
            return "ID_" + (current ++);
        } else {
            return "ID_" + (current ++) + "_" + Thread.currentThread().getName();
        }
    }
}
