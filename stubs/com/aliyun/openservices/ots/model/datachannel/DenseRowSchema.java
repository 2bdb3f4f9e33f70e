// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// the schema of the rows of a data block: primary-key columns, then attribute columns, in order.
package com.aliyun.openservices.ots.model.datachannel;

import com.aliyun.openservices.ots.model.ColumnType;
import com.aliyun.openservices.ots.model.PrimaryKeyType;
import java.util.ArrayList;
import java.util.List;

public class DenseRowSchema {

  public static class PrimaryKeyEntry {
    public final String name;
    public final PrimaryKeyType type;

    public PrimaryKeyEntry(String name, PrimaryKeyType type) {
      this.name = name;
      this.type = type;
    }
  }

  public static class ColumnEntry {
    public final String name;
    public final ColumnType type;

    public ColumnEntry(String name, ColumnType type) {
      this.name = name;
      this.type = type;
    }
  }

  private final List<PrimaryKeyEntry> primaryKeySchema = new ArrayList<>();
  private final List<ColumnEntry> columnSchema = new ArrayList<>();

  public void addPrimaryKey(String name, PrimaryKeyType type) {
    primaryKeySchema.add(new PrimaryKeyEntry(name, type));
  }

  public void addColumn(String name, ColumnType type) {
    columnSchema.add(new ColumnEntry(name, type));
  }

  public List<PrimaryKeyEntry> getPrimaryKeySchema() {
    return primaryKeySchema;
  }

  public List<ColumnEntry> getColumnSchema() {
    return columnSchema;
  }
}
