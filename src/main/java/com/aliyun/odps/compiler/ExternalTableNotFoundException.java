/*
 * Exception for an external table that cannot be found; it passes the table and the message to
 * StorageHandlerException.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Table;

class ExternalTableNotFoundException extends StorageHandlerException {
    Table table;

    ExternalTableNotFoundException(Table table, String message) {
        super(table, message);
    }
}
