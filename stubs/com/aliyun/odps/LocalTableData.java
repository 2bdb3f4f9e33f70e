// Part of the stand-in for the compute-service client (outside code): the rows of a table or of
// one partition under the client's local end point, for the tunnel. Rows are stored one JSON array
// per line in <project>/tables/<name>/data/[<partition>/]*.jsonl; blocks being uploaded wait in
// <project>/tunnel/<session>/<block>.jsonl until the session commits.
package com.aliyun.odps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class LocalTableData {

  private final Odps odps;
  private final Table table;
  private final PartitionSpec partition;
  private final Column[] columns;

  private LocalTableData(Odps odps, Table table, PartitionSpec partition, Column[] columns) {
    this.odps = odps;
    this.table = table;
    this.partition = partition;
    this.columns = columns;
  }

  /**
   * The rows of a table (partition null) or of one partition. A view, a partitioned table without
   * a partition, a partition of a table without partitions, and a missing partition are refused.
   */
  public static LocalTableData open(Odps odps, String project, String tableName,
                                    PartitionSpec partition) throws OdpsException {
    Table t = odps.tables().get(project, tableName);
    t.reload();
    if (t.isVirtualView()) {
      throw new OdpsException("Cannot read or write the rows of a view: " + t);
    }
    boolean hasSpec = partition != null && !partition.isEmpty();
    if (t.isPartitioned() && !hasSpec) {
      throw new OdpsException("Table " + t + " is partitioned; a partition must be given");
    }
    if (!t.isPartitioned() && hasSpec) {
      throw new OdpsException("Table " + t + " is not partitioned");
    }
    if (hasSpec && !t.hasPartition(partition)) {
      throw new NoSuchObjectException("Partition not found - " + t + " " + partition);
    }
    List<Column> cols = t.getSchema().getColumns();
    return new LocalTableData(odps, t, hasSpec ? partition : null, cols.toArray(new Column[0]));
  }

  public Column[] getColumns() {
    return columns;
  }

  /** The files holding the rows, in the order they were committed. */
  public List<File> dataFiles() {
    File dir = table.dataDir(partition);
    List<File> files = new ArrayList<File>();
    for (String name : LocalStore.list(dir, ".jsonl")) {
      files.add(new File(dir, name + ".jsonl"));
    }
    return files;
  }

  /** Where an upload session keeps its blocks until it commits. */
  public File stagingDir(String sessionId) {
    return new File(new File(odps.store().projectDir(table.getProject()), "tunnel"), sessionId);
  }

  /**
   * Moves the given staged block files into the table (or partition); with overwrite the rows that
   * were there are dropped first.
   */
  public void commit(String sessionId, List<File> blocks, boolean overwrite) throws OdpsException {
    File dir = table.dataDir(partition);
    try {
      if (!dir.isDirectory() && !dir.mkdirs()) {
        throw new IOException("Cannot create directory " + dir);
      }
      if (overwrite) {
        for (File f : dataFiles()) {
          Files.delete(f.toPath());
        }
      }
      String stamp = String.format("%015d", System.currentTimeMillis());
      for (File b : blocks) {
        Files.move(b.toPath(), new File(dir, stamp + "_" + sessionId + "_" + b.getName()).toPath(),
            StandardCopyOption.REPLACE_EXISTING);
      }
      FileUtils.deleteQuietly(stagingDir(sessionId));
      long size = 0;
      for (File f : dataFiles()) {
        size += f.length();
      }
      table.dataChanged(partition, size);
    } catch (IOException e) {
      throw new OdpsException(e.getMessage(), e);
    }
  }
}
