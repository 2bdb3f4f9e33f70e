/*
 * Exception for a tolerable external-table error; it passes the table and the message to
 * StorageHandlerException.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Table;

class ExternalTableTolerableException extends StorageHandlerException {
    Table table;

    ExternalTableTolerableException(Table table, String message) {
        super(table, message);
    }
}
