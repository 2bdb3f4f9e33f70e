/*
 * Copies a metastore storage descriptor into the compiler's StorageDescriptor, converting nested
 * serde info and sort orders along the way. Integer order codes become ASC or DESC through
 * Order.getOrderType. create returns null for a null input. getColumns and SerDeInfo.getResources
 * throw UnsupportedOperationException.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.compiler.meta.ResourceReference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StorageDescriptor implements com.aliyun.odps.compiler.meta.StorageDescriptor {
  String location;
  String inputFormat;
  String outputFormat;
  SerDeInfo serDeInfo;
  List<String> bucketCols;
  List<Integer> bucketColOrders;
  List<Order> sortCols;
  /**
   * Filled only when the source has bucket column orders and otherwise stays null; it is
   * transient, so serialization leaves it out.
   */
  transient List<com.aliyun.odps.compiler.meta.Order.OrderType> bucketColumnOrders;
  int bucketNum;
  Map<String, String> parameters;

  public static class Order implements com.aliyun.odps.compiler.meta.Order {

    public String col;
    public OrderType orderType;

    Order(String col, OrderType orderType) {
      this.col = col;
      this.orderType = orderType;
    }

    public static OrderType getOrderType(int orderType) {
      // Only the code 1 means ASC, and any other value, such as 0 or -1, gives DESC.
      return orderType == 1 ? OrderType.ASC : OrderType.DESC;
    }

    public static Order create(org.apache.hadoop.hive.metastore.api.Order order) {
      return new Order(order.getCol(), getOrderType(order.getOrder()));
    }

    public static List<Order> create(List<org.apache.hadoop.hive.metastore.api.Order> orderList) {
      // Converts each element in turn, so the result keeps the input order.
      return orderList.stream().map(order -> create(order)).collect(Collectors.toList());
    }

    @Override
    public String toString() {
      return "col:" + col + ", order:" + orderType;
    }

    @Override
    public String getColumnName() {
      return col;
    }

    @Override
    public OrderType getOrderType() {
      return orderType;
    }
  }

  public static class SerDeInfo implements com.aliyun.odps.compiler.meta.SerDeInfo {

    String serializationLib;

    /**
     * Starts empty for each instance; the LinkedHashMap keeps copied parameters in insertion
     * order.
     */
    Map<String, String> parameters = new LinkedHashMap<String, String>();

    @Override
    public Map<String, String> getParameters() {
      return parameters;
    }

    @Override
    public List<ResourceReference> getResources() {
      throw new UnsupportedOperationException();
    }

    @Override
    public String getSerializationLib() {
      // Falls back to a fixed default class name when no serialization library is set.
      return serializationLib == null ? "com.aliyun.alsario.serde.CFileSerDe" : serializationLib;
    }

    public static SerDeInfo create(org.apache.hadoop.hive.metastore.api.SerDeInfo sdi) {
      SerDeInfo osdi = new SerDeInfo();
      osdi.serializationLib = sdi.serializationLib;
      osdi.parameters.putAll(sdi.getParameters());
      return osdi;
    }

    @Override
    public String toString() {
      return "SerDeInfo{" +
          "serializationLib=" + serializationLib +
          ", parameters=" + parameters +
          '}';
    }
  }

  public StorageDescriptor() {}

  @Override
  public String toString() {
    return "StorageDescriptor{" +
        "location='" + location + '\'' +
        ", serDeInfo=" + serDeInfo +
        ", bucketColumns=" + bucketCols +
        ", bucketColumnOrders=" + bucketColumnOrders +
        ", sortCols=" + sortCols +
        ", bucketCount=" + bucketNum +
        '}';
  }

  @Override
  public List<com.aliyun.odps.compiler.meta.Column> getColumns() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getLocation() {
    return location;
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
    return serDeInfo;
  }

  @Override
  public List<String> getBucketColumns() {
    return bucketCols;
  }

  @Override
  public List<com.aliyun.odps.compiler.meta.Order.OrderType>  getBucketColumnOrders() {
    return bucketColumnOrders;
  }


  @Override
  public int getBucketCount() {
    return bucketNum;
  }

  @Override
  public List<com.aliyun.odps.compiler.meta.Order> getSortColumns() {
    if (sortCols != null) {
      // Returns a new list on each call, typed as the interface Order, so callers can change it
      // without touching sortCols.
      return sortCols.stream().collect(Collectors.toList());
    }
    return null;
  }

  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

  public static StorageDescriptor create(org.apache.hadoop.hive.metastore.api.StorageDescriptor sd) {
    if (sd != null) {
      StorageDescriptor osd = new StorageDescriptor();
      osd.location = sd.location;
      osd.inputFormat = sd.inputFormat;
      osd.outputFormat = sd.outputFormat;
      osd.serDeInfo = SerDeInfo.create(sd.serdeInfo);
      osd.bucketCols = sd.getBucketCols();
      // With zero bucket column orders, bucketColumnOrders is left null rather than empty.
      if (sd.getBucketColOrdersSize() > 0) {
        // Maps each integer code, so [1, 0] becomes [ASC, DESC].
        osd.bucketColumnOrders = sd.getBucketColOrders().stream().map(o -> Order.getOrderType(o)).collect(Collectors.toList());
      }
      osd.sortCols = Order.create(sd.getSortCols());
      osd.bucketNum = sd.getNumBuckets();
      if (sd.getParameters() != null) {
        // Copies the entries into this object's own insertion-ordered map; parameters stays null
        // when the source has none.
        osd.parameters = new LinkedHashMap(5);
        osd.parameters.putAll(sd.getParameters());
      }
      return osd;
    }
    return null;
  }
}
