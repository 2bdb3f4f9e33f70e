/*
 * Storage layout of a table: columns, location, input and output formats, serde info, bucket
 * columns and their orders, sort columns, bucket count and parameters. Only location can change
 * after construction, through setLocation. The short constructor passes null for legacy columns
 * and cids. The copy constructor copies each list and map into a new collection and rebuilds serde
 * info through DdlSerDeInfo. It leaves legacy columns and cids null, so a copy shares no
 * collection with its source.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.compiler.meta.Order.OrderType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DdlStorageDescriptor implements StorageDescriptor {
  final List<Column> columns;
  /**
   * The only non-final field.
   */
  String location;
  final String inputFormat;
  final String outputFormat;
  final SerDeInfo serdeInfo;
  final List<String> bucketCols;
  final List<OrderType> bucketColOrders;
  final List<Order> sortCols;
  final int bucketCount;
  final Map<String, String> parameters;
  final List<Column> legacyColumns;
  final Cids cids;

  public DdlStorageDescriptor(
          List<Column> columns,
          String location,
          String inputFormat,
          String outputFormat,
          SerDeInfo serDeInfo,
          List<String> bucketCols,
          List<OrderType> bucketColOrders,
          List<Order> sortCols,
          int bucketCount,
          Map<String, String> parameters) {
    this(columns, location, inputFormat, outputFormat, serDeInfo, bucketCols, bucketColOrders, sortCols, bucketCount,
            parameters, null, null);
  }

  public DdlStorageDescriptor(
          List<Column> columns,
          String location,
          String inputFormat,
          String outputFormat,
          SerDeInfo serDeInfo,
          List<String> bucketCols,
          List<OrderType> bucketColOrders,
          List<Order> sortCols,
          int bucketCount,
          Map<String, String> parameters, List<Column> legacyColumns, Cids cids) {
    // Input and output formats must both be given or both be null; this is checked only when
    // assertions are enabled.
    assert ((inputFormat == null) == (outputFormat == null));
    this.columns = columns;
    this.location = location;
    this.inputFormat = inputFormat;
    this.outputFormat = outputFormat;
    this.serdeInfo = serDeInfo;
    this.bucketCols = bucketCols;
    this.bucketColOrders = bucketColOrders;
    this.sortCols = sortCols;
    this.bucketCount = bucketCount;
    this.parameters = parameters;
    this.legacyColumns = legacyColumns;
    this.cids = cids;
  }

  /**
   * Columns and parameters are copied without a null check, so other must return both, or the
   * ArrayList or LinkedHashMap constructor throws NullPointerException. The other nullable
   * collections stay null, and column, order and resource elements are shared with the source.
   */
  public DdlStorageDescriptor(StorageDescriptor other) {
    this(
            new ArrayList<>(other.getColumns()),
            other.getLocation(),
            other.getInputFormat(),
            other.getOutputFormat(),
            other.getSerDeInfo() == null ? null : new DdlSerDeInfo(other.getSerDeInfo()),
            other.getBucketColumns() == null ? null : new ArrayList<>(other.getBucketColumns()),
            other.getBucketColumnOrders() == null ? null : new ArrayList<>(other.getBucketColumnOrders()),
            other.getSortColumns() == null ? null : new ArrayList<>(other.getSortColumns()),
            other.getBucketCount(),
            new LinkedHashMap<>(other.getParameters())
    );
  }

  @Override
  public List<Column> getColumns() {
    return columns;
  }

  @Override
  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  @Override
  public String getInputFormat() {
    return inputFormat;
  }

  @Override
  public String getOutputFormat() {
    return outputFormat;
  }

  @Override
  public SerDeInfo getSerDeInfo() {
    return serdeInfo;
  }

  @Override
  public List<String> getBucketColumns() {
    return bucketCols;
  }

  @Override
  public List<OrderType> getBucketColumnOrders() {
    return bucketColOrders;
  }

  @Override
  public int getBucketCount() {
    return bucketCount;
  }

  @Override
  public List<Order> getSortColumns() {
    return sortCols;
  }

  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

}
