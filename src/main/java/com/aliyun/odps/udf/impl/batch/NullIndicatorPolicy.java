package com.aliyun.odps.udf.impl.batch;

//option policy indicates how null values are marked
//USE_SPECIAL_NULL_VALUE: no flag bits, null indicator is encoded in the content
//USE_NULL_FLAG_IN_BUFFER: a flag byte marks null, 0 means null, >=1 not null
public enum NullIndicatorPolicy {
    /**
     * Null is carried inside the encoded content, with no flag byte.
     */
    USE_SPECIAL_NULL_VALUE,
    USE_NULL_FLAG_IN_BUFFER
}
