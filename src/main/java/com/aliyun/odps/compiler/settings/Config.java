package com.aliyun.odps.compiler.settings;

/**
 * Base of the classes that declare property keys as public static final String fields, each
 * annotated with FlagProperty.
 */
public abstract class Config {
}
