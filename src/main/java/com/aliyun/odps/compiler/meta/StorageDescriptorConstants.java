/*
 * The property key and the two values, range and hash, that name a table's bucketing type.
 */
package com.aliyun.odps.compiler.meta;

public interface StorageDescriptorConstants {
    String BUCKET_TYPE_PROP = "odps.cluster.type";
    String BUCKET_TYPE_RANGE = "range";
    String BUCKET_TYPE_HASH = "hash";
}
