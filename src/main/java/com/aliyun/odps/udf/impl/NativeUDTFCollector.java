/*
 * Passes each UDTF output row straight to native code.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.udf.UDTFCollector;

public class NativeUDTFCollector implements UDTFCollector {
    @Override
    public void collect(Object[] args) {
        _collect(args);
    }

    private native void _collect(Object[] args);
}
