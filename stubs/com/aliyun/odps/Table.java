// Stand-in for the compute-service client's table or view (outside code): read lazily from
// <project>/tables/<name>.json under the client's local end point; partitions are listed in that
// file and tunnel rows live under <project>/tables/<name>/data/.
package com.aliyun.odps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoParser;

/**
 * Reads a table's properties from its local JSON file rather than from the service as the SDK
 * does. Getters load the file once through meta(), but every call that changes partitions or data
 * calls reload() first, then edits the fresh copy and saves it. Partitions are only entries in
 * that file, and their rows sit in folders under the table's data folder.
 */
public class Table {

  private final Odps odps;
  private final String project;
  private final String name;
  private LocalStore.TableMeta meta;

  Table(Odps odps, String project, String name) {
    this.odps = odps;
    this.project = project;
    this.name = name;
  }

  static List<LocalStore.ColumnMeta> toMeta(List<Column> columns) {
    List<LocalStore.ColumnMeta> list = new ArrayList<LocalStore.ColumnMeta>();
    for (Column c : columns) {
      LocalStore.ColumnMeta m = new LocalStore.ColumnMeta();
      m.name = c.getName();
      TypeInfo ti = c.getTypeInfo();
      m.type = ti != null ? ti.getTypeName() : c.getType().name();
      m.comment = c.getComment();
      m.defaultValue = c.getDefaultValue();
      // Only false is written, so a nullable column leaves the field out of the file and fromMeta
      // keeps Column's default.
      m.nullable = c.isNullable() ? null : Boolean.FALSE;
      list.add(m);
    }
    return list;
  }

  static Column fromMeta(LocalStore.ColumnMeta m) {
    Column c = new Column(m.name, TypeInfoParser.getTypeInfoFromTypeString(m.type), m.comment);
    c.setDefaultValue(m.defaultValue);
    if (m.nullable != null) {
      c.setNullable(m.nullable);
    }
    return c;
  }

  private File file() {
    return odps.store().tableFile(project, name);
  }

  public void reload() throws OdpsException {
    odps.store().checkProject(project);
    File f = file();
    if (!f.isFile()) {
      throw new NoSuchObjectException("Table not found - '" + project + "." + name + "'");
    }
    LocalStore.TableMeta m = LocalStore.read(f, LocalStore.TableMeta.class);
    if (m.name == null) {
      m.name = name;
    }
    if (m.createdTime == null) {
      m.createdTime = f.lastModified();
    }
    if (m.lastMetaModifiedTime == null) {
      m.lastMetaModifiedTime = f.lastModified();
    }
    if (m.lastDataModifiedTime == null) {
      m.lastDataModifiedTime = m.lastMetaModifiedTime;
    }
    if (m.columns == null) {
      m.columns = new ArrayList<LocalStore.ColumnMeta>();
    }
    if (m.partitionColumns == null) {
      m.partitionColumns = new ArrayList<LocalStore.ColumnMeta>();
    }
    if (m.partitions == null) {
      m.partitions = new ArrayList<LocalStore.PartitionMeta>();
    }
    meta = m;
  }

  LocalStore.TableMeta meta() {
    if (meta == null) {
      try {
        reload();
      } catch (OdpsException e) {
        throw new ReloadException(e);
      }
    }
    return meta;
  }

  private void save() throws OdpsException {
    LocalStore.write(file(), meta);
  }

  public String getName() {
    return meta == null ? name : meta.name;
  }

  public String getProject() {
    return project;
  }

  public String getOwner() {
    return meta().owner;
  }

  public String getComment() {
    return meta().comment;
  }

  public String getTableID() {
    return meta().tableId;
  }

  public Date getCreatedTime() {
    return new Date(meta().createdTime);
  }

  public Date getLastMetaModifiedTime() {
    return new Date(meta().lastMetaModifiedTime);
  }

  public Date getLastDataModifiedTime() {
    return new Date(meta().lastDataModifiedTime);
  }

  public long getLife() {
    return meta().lifecycle == null ? -1L : meta().lifecycle;
  }

  public TableSchema getSchema() {
    TableSchema schema = new TableSchema();
    for (LocalStore.ColumnMeta c : meta().columns) {
      schema.addColumn(fromMeta(c));
    }
    for (LocalStore.ColumnMeta c : meta().partitionColumns) {
      schema.addPartitionColumn(fromMeta(c));
    }
    return schema;
  }

  public boolean isVirtualView() {
    return meta().viewText != null;
  }

  public String getViewText() {
    return meta().viewText;
  }

  public boolean isExternalTable() {
    return Boolean.TRUE.equals(meta().external);
  }

  public String getStorageHandler() {
    return meta().storageHandler;
  }

  public String getLocation() {
    return meta().location;
  }

  public String getResources() {
    return meta().resources;
  }

  public Map<String, String> getSerDeProperties() {
    Map<String, String> p = meta().serDeProperties;
    return p == null ? Collections.<String, String>emptyMap() : p;
  }

  public String getReserved() {
    return meta().reserved;
  }

  public Shard getShard() {
    LocalStore.ShardMeta s = meta().shard;
    return s == null ? null : new Shard(s.shardNum, s.hubLifecycle);
  }

  public long getSize() {
    return meta().size == null ? 0L : meta().size;
  }

  public boolean isPartitioned() {
    return !meta().partitionColumns.isEmpty();
  }

  List<String> partitionColumnNames() {
    List<String> names = new ArrayList<String>();
    for (LocalStore.ColumnMeta c : meta().partitionColumns) {
      names.add(c.name);
    }
    return names;
  }

  String normalize(PartitionSpec spec) {
    return LocalStore.normalize(spec, partitionColumnNames());
  }

  private LocalStore.PartitionMeta find(PartitionSpec spec) {
    String s = normalize(spec);
    for (LocalStore.PartitionMeta p : meta().partitions) {
      // Both the stored spec and the asked one are normalized against the partition columns before
      // comparing, so a spec is found however it was written.
      if (normalize(new PartitionSpec(p.spec)).equals(s)) {
        return p;
      }
    }
    return null;
  }

  public boolean hasPartition(PartitionSpec spec) throws OdpsException {
    reload();
    return find(spec) != null;
  }

  /** The partition, or null when the table has no such partition. */
  public Partition getPartition(PartitionSpec spec) {
    LocalStore.PartitionMeta p = find(spec);
    return p == null ? null : new Partition(this, p);
  }

  public List<Partition> getPartitions() {
    List<Partition> list = new ArrayList<Partition>();
    for (LocalStore.PartitionMeta p : meta().partitions) {
      list.add(new Partition(this, p));
    }
    return list;
  }

  public Iterator<Partition> getPartitionIterator() {
    return getPartitions().iterator();
  }

  /** Adds a partition; every partition column needs a value. */
  public void createPartition(PartitionSpec spec) throws OdpsException {
    createPartition(spec, false);
  }

  public void createPartition(PartitionSpec spec, boolean ifNotExists) throws OdpsException {
    reload();
    List<String> cols = partitionColumnNames();
    if (cols.isEmpty()) {
      throw new OdpsException("Table is not partitioned - '" + project + "." + name + "'");
    }
    if (spec.keys().size() != cols.size()) {
      throw new OdpsException("Partition spec " + spec + " does not match partition columns " + cols);
    }
    for (String c : cols) {
      // A column counts as set when the spec has a value under its name or under its
      // LocalStore.key form.
      if (spec.get(c) == null && spec.get(LocalStore.key(c)) == null) {
        throw new OdpsException("Partition spec " + spec + " does not match partition columns " + cols);
      }
    }
    if (find(spec) != null) {
      if (ifNotExists) {
        return;
      }
      throw new OdpsException("Partition already exists - " + spec);
    }
    LocalStore.PartitionMeta p = new LocalStore.PartitionMeta();
    p.spec = normalize(spec);
    p.size = 0L;
    p.createdTime = System.currentTimeMillis();
    meta.partitions.add(p);
    meta.lastMetaModifiedTime = p.createdTime;
    save();
  }

  public void deletePartition(PartitionSpec spec) throws OdpsException {
    deletePartition(spec, false);
  }

  public void deletePartition(PartitionSpec spec, boolean ifExists) throws OdpsException {
    reload();
    LocalStore.PartitionMeta p = find(spec);
    if (p == null) {
      if (ifExists) {
        return;
      }
      throw new NoSuchObjectException("Partition not found - " + spec);
    }
    meta.partitions.remove(p);
    FileUtils.deleteQuietly(dataDir(new PartitionSpec(p.spec)));
    meta.lastMetaModifiedTime = System.currentTimeMillis();
    save();
  }

  /** Removes all rows (of every partition). */
  public void truncate() throws OdpsException {
    reload();
    if (meta.viewText != null) {
      throw new OdpsException("Cannot truncate a view - '" + project + "." + name + "'");
    }
    FileUtils.deleteQuietly(odps.store().tableDataDir(project, name));
    meta.size = 0L;
    for (LocalStore.PartitionMeta p : meta.partitions) {
      p.size = 0L;
    }
    meta.lastDataModifiedTime = System.currentTimeMillis();
    save();
  }

  /** Where the tunnel keeps the rows of a partition (or of the whole table when spec is null). */
  File dataDir(PartitionSpec spec) {
    File dir = odps.store().tableDataDir(project, name);
    if (spec == null || spec.isEmpty()) {
      return dir;
    }
    PartitionSpec n = new PartitionSpec(normalize(spec));
    return new File(dir, LocalStore.partitionPath(n));
  }

  /** Records that data of a partition (or the table) changed: new size, new data time. */
  void dataChanged(PartitionSpec spec, long size) throws OdpsException {
    reload();
    long now = System.currentTimeMillis();
    if (spec != null && !spec.isEmpty()) {
      LocalStore.PartitionMeta p = find(spec);
      if (p != null) {
        p.size = size;
      }
      long total = 0;
      for (LocalStore.PartitionMeta q : meta.partitions) {
        // With a partition given, the table size becomes the sum of all partition sizes:
        // partitions of 10 and 32 bytes give 42, and a partition with no size counts as 0.
        total += q.size == null ? 0 : q.size;
      }
      meta.size = total;
    } else {
      meta.size = size;
    }
    meta.lastDataModifiedTime = now;
    save();
  }

  @Override
  public String toString() {
    return project + "." + name;
  }
}
