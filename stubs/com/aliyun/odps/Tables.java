// Stand-in for the compute-service client's table collection (outside code): the tables and views
// of a project, kept as <project>/tables/<name>.json under the client's local end point.
package com.aliyun.odps;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Keeps tables as local JSON files under the project rather than calling the service as the SDK
 * does. get() reads the file at once, and create writes a new file with a random id and all times
 * set to now.
 */
public class Tables {

  private final Odps odps;

  Tables(Odps odps) {
    this.odps = odps;
  }

  public Table get(String tableName) {
    return get(odps.getDefaultProject(), tableName);
  }

  /** The table; a missing one gives a ReloadException caused by NoSuchObjectException. */
  public Table get(String projectName, String tableName) {
    Table t = new Table(odps, odps.project(projectName), tableName);
    try {
      t.reload();
    } catch (OdpsException e) {
      throw new ReloadException(e);
    }
    return t;
  }

  public boolean exists(String tableName) throws OdpsException {
    return exists(odps.getDefaultProject(), tableName);
  }

  public boolean exists(String projectName, String tableName) throws OdpsException {
    String p = odps.project(projectName);
    odps.store().checkProject(p);
    return odps.store().tableFile(p, tableName).isFile();
  }

  public void create(String tableName, TableSchema schema) throws OdpsException {
    create(odps.getDefaultProject(), tableName, schema);
  }

  public void create(String tableName, TableSchema schema, boolean ifNotExists) throws OdpsException {
    createTableWithLifeCycle(odps.getDefaultProject(), tableName, schema, null, ifNotExists, null);
  }

  public void create(String projectName, String tableName, TableSchema schema) throws OdpsException {
    createTableWithLifeCycle(projectName, tableName, schema, null, false, null);
  }

  public void createTableWithLifeCycle(String projectName, String tableName, TableSchema schema,
                                       String comment, boolean ifNotExists, Long lifeCycle)
      throws OdpsException {
    String p = odps.project(projectName);
    odps.store().checkProject(p);
    File f = odps.store().tableFile(p, tableName);
    if (f.exists()) {
      if (ifNotExists) {
        return;
      }
      throw new OdpsException("Table or view already exists - '" + p + "." + tableName + "'");
    }
    long now = System.currentTimeMillis();
    LocalStore.TableMeta m = new LocalStore.TableMeta();
    m.name = tableName;
    m.comment = comment;
    m.owner = odps.owner();
    m.tableId = UUID.randomUUID().toString().replace("-", "");
    m.createdTime = now;
    m.lastMetaModifiedTime = now;
    m.lastDataModifiedTime = now;
    m.lifecycle = lifeCycle == null ? -1L : lifeCycle;
    m.columns = Table.toMeta(schema.getColumns());
    m.partitionColumns = Table.toMeta(schema.getPartitionColumns());
    m.size = 0L;
    LocalStore.write(f, m);
  }

  public void delete(String tableName, boolean ifExists) throws OdpsException {
    delete(odps.getDefaultProject(), tableName, ifExists);
  }

  public void delete(String projectName, String tableName) throws OdpsException {
    delete(projectName, tableName, false);
  }

  public void delete(String projectName, String tableName, boolean ifExists) throws OdpsException {
    String p = odps.project(projectName);
    odps.store().checkProject(p);
    File f = odps.store().tableFile(p, tableName);
    if (!f.exists()) {
      if (ifExists) {
        return;
      }
      throw new NoSuchObjectException("Table not found - '" + p + "." + tableName + "'");
    }
    // Removes the parent of the data folder, which is the table's own folder, before deleting its
    // JSON file.
    FileUtils.deleteQuietly(odps.store().tableDataDir(p, tableName).getParentFile());
    if (!f.delete()) {
      throw new OdpsException("Cannot delete table " + p + "." + tableName);
    }
  }

  public Iterator<Table> iterator() {
    return iterator(odps.getDefaultProject());
  }

  /** The tables and views of the project, by name. */
  public Iterator<Table> iterator(String projectName) {
    String p = odps.project(projectName);
    List<Table> tables = new ArrayList<Table>();
    File dir = new File(odps.store().projectDir(p), "tables");
    for (String name : LocalStore.list(dir, ".json")) {
      tables.add(new Table(odps, p, name));
    }
    return tables.iterator();
  }

  public Iterable<Table> iterable() {
    return iterable(odps.getDefaultProject());
  }

  public Iterable<Table> iterable(final String projectName) {
    return new Iterable<Table>() {
      @Override
      public Iterator<Table> iterator() {
        return Tables.this.iterator(projectName);
      }
    };
  }
}
