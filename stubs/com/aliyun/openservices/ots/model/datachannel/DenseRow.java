// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// one row of a data block, its cells in schema order; a null column value is a deleted cell.
package com.aliyun.openservices.ots.model.datachannel;

import com.aliyun.openservices.ots.model.ColumnValue;
import com.aliyun.openservices.ots.model.PrimaryKeyValue;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DenseRow {

  public static class PrimaryKeyEntry {
    public final String name;
    public final PrimaryKeyValue value;

    public PrimaryKeyEntry(String name, PrimaryKeyValue value) {
      this.name = name;
      this.value = value;
    }
  }

  public static class ColumnEntry {
    public final String name;
    public final ColumnValue value;

    public ColumnEntry(String name, ColumnValue value) {
      this.name = name;
      this.value = value;
    }
  }

  private final List<PrimaryKeyEntry> primaryKeys = new ArrayList<>();
  private final List<ColumnEntry> columns = new ArrayList<>();

  public void addPrimaryKey(String name, PrimaryKeyValue value) {
    primaryKeys.add(new PrimaryKeyEntry(name, value));
  }

  public void addColumn(String name, ColumnValue value) {
    columns.add(new ColumnEntry(name, value));
  }

  public List<PrimaryKeyEntry> getPrimaryKeys() {
    return primaryKeys;
  }

  public List<ColumnEntry> getColumns() {
    return columns;
  }

  /**
   * The size of the row's cells as the data block encodes them: UTF-8 strings, 8-byte numbers,
   * 1-byte booleans, nothing for a deleted cell.
   */
  public int getDataSize() {
    int size = 0;
    for (PrimaryKeyEntry pk : primaryKeys) {
      size += sizeOf(pk.value.getType().name(), pk.value.toString());
    }
    for (ColumnEntry column : columns) {
      if (column.value != null) {
        size += sizeOf(column.value.getType().name(), column.value.toString());
      }
    }
    return size;
  }

  private static int sizeOf(String type, String text) {
    switch (type) {
      case "STRING":
        return text.getBytes(StandardCharsets.UTF_8).length;
      case "BOOLEAN":
        return 1;
      default:
        return 8;
    }
  }
}
