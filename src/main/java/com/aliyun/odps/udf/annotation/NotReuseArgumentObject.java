package com.aliyun.odps.udf.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retention is RUNTIME so the system can read the annotation by reflection; with CLASS or SOURCE
 * retention the guarantee described below would never take effect.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * This annotation must be used with PreferWritable together,
  * 1. if an UDF is annotated with @PreferWritable only, then the input objects
 *    may be reused across different process() calls and therefore users should
 *    not keep the references of the input objects.
 * 2. if an UDF is annotated with both @PreferWritable and @NotReuseArgumentObject,
 *    then it's guaranteed that the input objects will not be reused by MaxCompute
 *    system. Users can keep the references of the input objects if they want.
 *    However they should be aware of the memory usage, and note that the input
 *    objects with ODPS types have different lifecycles from the ones with Writable types.
 */
public @interface NotReuseArgumentObject {
}
