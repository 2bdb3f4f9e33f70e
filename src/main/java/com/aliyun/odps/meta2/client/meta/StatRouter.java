/*
 * Declares a statistics source that reports its type and returns single-column or correlated
 * multi-column metadata by column names.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;

public interface StatRouter {

  enum Type {
    META_SERVICE
  }

  Type getType();

  ColumnMetaData getColumnMetaData(String column);

  CorrelativeColumnMetaData getCorrelativeColumnMetaData(Iterable<String> columns);

}
