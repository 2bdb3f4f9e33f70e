/*
 * Unchecked error that carries the table whose storage handling failed, so callers can report that
 * table.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Table;

class StorageHandlerException extends RuntimeException {
  Table table;

  StorageHandlerException(Table table, String message) {
    super(message);
    this.table = table;
  }

  public Table getTable() {
    return table;
  }
}
