/*
 * Declares the table parameter key that names a storage handler.
 */
package com.aliyun.odps.compiler.meta;

public interface TableConstants {
    String STORAGE_HANDLER_PROP = "storage_handler";
}
