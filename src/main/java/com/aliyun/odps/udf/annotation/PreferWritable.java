package com.aliyun.odps.udf.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotation which specifies if {@link com.aliyun.odps.io.Writable} will be first used.
 * {@link com.aliyun.odps.serde.objectinspector.ObjectInspector} is supported.
 * In a UDF instance, evaluate method which has {@link com.aliyun.odps.io.Writable} as parameter or
 * return type will be called, if the UDF implements {@link com.aliyun.odps.udf.AdvancedEvaluate};
 * getDataType() of {@link com.aliyun.odps.serde.objectinspector.ObjectInspector} will be called, if the UDF implements {@link com.aliyun.odps.udf.GenericEvaluate}
 * If a UDF instance implements {@link com.aliyun.odps.udf.Evaluate},
 * evaluate method which has normal Java builtin type (eg. java.lang.String etc.) or {@link java.util.Date} will be called.
 * Without this annotation, Writable is not preferred.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferWritable {
}
