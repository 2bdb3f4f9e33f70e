/*
 * Describes how table data is stored: location, input and output formats, serde info, bucket
 * columns with their orders and count, sort columns and parameters. Some accessors have default
 * bodies: getColumns throws UnsupportedOperationException, and getCids and getLegacyColumns return
 * null unless overridden.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;
import java.util.Map;

public interface StorageDescriptor extends StorageDescriptorConstants {
    default List<Column> getColumns() {
        throw new java.lang.UnsupportedOperationException();
    }

    String getLocation();

    String getInputFormat();

    String getOutputFormat();

    SerDeInfo getSerDeInfo();

    List<String> getBucketColumns();

    default Cids getCids() {
        return null;
    }

    List<Order.OrderType> getBucketColumnOrders();
    int getBucketCount();
    List<Order> getSortColumns();

    Map<String, String> getParameters();

    default List<Column> getLegacyColumns() { return null; }
}
