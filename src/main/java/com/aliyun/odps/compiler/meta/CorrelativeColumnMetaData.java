/*
 * Distinct-value count for a group of columns taken together.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;

public interface CorrelativeColumnMetaData {
    List<String> getColumnNames();

    Double getDistinctNum();
}
