/*
 * Describes the statistics known for a stored table or partition: record, file and byte counts,
 * plus per-column and multi-column metadata looked up by column name. Methods with a default
 * either return null, meaning the value is not known, or throw UnsupportedOperationException, so
 * an implementation supports only what it overrides. combineColumnNames turns a column list into
 * one key that ignores case and order. DUMMY is a constant implementation that reports one record
 * and one byte and has no column metadata.
 */
package com.aliyun.odps.compiler.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public interface MetaData {

  Long getRecordNumber();
  Long getFileNumber();
  Long getByteNumber();

  default Long getPartitionNumber() {return null;}

  ColumnMetaData getColumnMetaData(String column);
  default List<ColumnMetaData> getColumnMetaDatas(Iterable<String> column) {throw new UnsupportedOperationException();}
  default Boolean updateColumnMetaDatas(Map<String, ColumnMetaData> meta) {throw new UnsupportedOperationException();}

  CorrelativeColumnMetaData getCorrelativeColumnMetaData(List<String> columns);
  default List<CorrelativeColumnMetaData> getCorrelativeColumnMetaDatas(Iterable<List<String>> columns) {
    throw new UnsupportedOperationException();
  }

  default Long getByteNumberCascade() {return null;}

  default Long getPanguByteNumber() {return null;}

  default Boolean hasData() {
    throw new UnsupportedOperationException();
  }

  default String getClusterVersion() {return null;}

  /**
   * 对输入column联合名称转化为字符表示
   */
  static String combineColumnNames(List<String> columns) {
    // A null or empty list gives the empty string.
    if (columns == null || columns.isEmpty()) {
      return "";
    } else {
      // Lowercasing and then sorting makes the key ignore case and order. For example, ["B","a"]
      // and ["A","b"] both give "a,b,". The stream builds a new list, so the sort does not reorder
      // the caller's list.
      columns = columns.stream().map(c -> c.toLowerCase()).collect(Collectors.toList());
      Collections.sort(columns);
      StringBuilder sb = new StringBuilder();
      for (String c : columns) {
        // Every name gets a trailing comma, including the last one.
        sb.append(c).append(",");
      }
      return sb.toString();
    }
  }

  MetaData DUMMY = new MetaData() {
    @Override
    public Long getRecordNumber() {
      return 1L;
    }

    @Override
    public Long getFileNumber() {
      return null;
    }

    @Override
    public Long getByteNumber() {
      return 1L;
    }

    @Override
    public ColumnMetaData getColumnMetaData(String column) {
      return null;
    }

    @Override
    public Boolean hasData() {
      // Because DUMMY's byte number is always 1, this returns true.
      return getByteNumber() != null && getByteNumber() > 0;
    }

    @Override
    public List<ColumnMetaData> getColumnMetaDatas(Iterable<String> column) {
      return new ArrayList<>();
    }

    @Override
    public CorrelativeColumnMetaData getCorrelativeColumnMetaData(List<String> columns) {
      return null;
    }
  };
}
