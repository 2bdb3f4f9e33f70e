// Stand-in for the compute-service client's table tunnel (outside code): uploads and downloads the
// rows of a table or partition under the client's local end point (see com.aliyun.odps.LocalTableData).
// An upload session writes blocks that become visible when it commits.
package com.aliyun.odps.tunnel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.aliyun.odps.Column;
import com.aliyun.odps.LocalTableData;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.data.ArrayRecord;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordReader;
import com.aliyun.odps.data.RecordWriter;

/**
 * Unlike the real table tunnel, which moves rows to and from the service's tunnel end point over
 * HTTP, this stub keeps each table's rows as JSON-line files on local disk, read and written
 * through LocalTableData.
 */
public class TableTunnel {

  private final Odps odps;

  public TableTunnel(Odps odps) {
    this.odps = odps;
  }

  private LocalTableData open(String project, String table, PartitionSpec spec) throws TunnelException {
    try {
      return LocalTableData.open(odps, project, table, spec);
    } catch (TunnelException e) {
      throw e;
    } catch (OdpsException e) {
      throw new TunnelException(e.getMessage(), e);
    } catch (RuntimeException e) {
      throw new TunnelException(String.valueOf(e.getMessage()), e);
    }
  }

  public UploadSession createUploadSession(String project, String table) throws TunnelException {
    return createUploadSession(project, table, null, false);
  }

  public UploadSession createUploadSession(String project, String table, boolean overwrite)
      throws TunnelException {
    return createUploadSession(project, table, null, overwrite);
  }

  public UploadSession createUploadSession(String project, String table, PartitionSpec spec)
      throws TunnelException {
    return createUploadSession(project, table, spec, false);
  }

  public UploadSession createUploadSession(String project, String table, PartitionSpec spec,
                                           boolean overwrite) throws TunnelException {
    return new UploadSession(open(project, table, spec), overwrite);
  }

  public DownloadSession createDownloadSession(String project, String table) throws TunnelException {
    return createDownloadSession(project, table, null);
  }

  public DownloadSession createDownloadSession(String project, String table, PartitionSpec spec)
      throws TunnelException {
    return new DownloadSession(open(project, table, spec));
  }

  /** Writes rows in blocks; commit makes the blocks part of the table. */
  public static class UploadSession {
    private final LocalTableData data;
    private final boolean overwrite;
    private final String id = UUID.randomUUID().toString().replace("-", "");
    private boolean committed;

    UploadSession(LocalTableData data, boolean overwrite) {
      this.data = data;
      this.overwrite = overwrite;
    }

    public String getId() {
      return id;
    }

    public Record newRecord() {
      return new ArrayRecord(data.getColumns());
    }

    private File block(long blockId) {
      return new File(data.stagingDir(id), blockId + ".jsonl");
    }

    /** A writer of the given block; writing a block again replaces it. */
    public RecordWriter openRecordWriter(long blockId) throws TunnelException {
      if (committed) {
        throw new TunnelException("Upload session " + id + " is already committed");
      }
      if (blockId < 0) {
        throw new TunnelException("Invalid block id " + blockId);
      }
      File f = block(blockId);
      try {
        Files.createDirectories(f.getParentFile().toPath());
        final BufferedWriter w = new BufferedWriter(new OutputStreamWriter(
            Files.newOutputStream(f.toPath()), StandardCharsets.UTF_8));
        final Column[] columns = data.getColumns();
        return new RecordWriter() {
          @Override
          public void write(Record record) throws IOException {
            w.write(RowCodec.encode(columns, record));
            w.write('\n');
          }

          @Override
          public void close() throws IOException {
            w.close();
          }
        };
      } catch (IOException e) {
        throw new TunnelException(e.getMessage(), e);
      }
    }

    /** The ids of the blocks written so far, in increasing order. */
    public Long[] getBlockList() {
      List<Long> ids = new ArrayList<Long>();
      String[] names = data.stagingDir(id).list();
      if (names != null) {
        for (String n : names) {
          if (n.endsWith(".jsonl")) {
            ids.add(Long.parseLong(n.substring(0, n.length() - 6)));
          }
        }
      }
      Long[] result = ids.toArray(new Long[0]);
      Arrays.sort(result);
      return result;
    }

    /** Commits every block written. */
    public void commit() throws TunnelException, IOException {
      commit(getBlockList());
    }

    /** Commits the given blocks, which must all have been written. */
    public void commit(Long[] blocks) throws TunnelException, IOException {
      if (committed) {
        throw new TunnelException("Upload session " + id + " is already committed");
      }
      List<File> files = new ArrayList<File>();
      for (Long b : blocks) {
        File f = block(b);
        if (!f.isFile()) {
          throw new TunnelException("Block " + b + " was not written in session " + id);
        }
        files.add(f);
      }
      try {
        data.commit(id, files, overwrite);
      } catch (OdpsException e) {
        throw new TunnelException(e.getMessage(), e);
      }
      committed = true;
    }
  }

  /** Reads the rows of a table or partition as they were when the session was made. */
  public static class DownloadSession {
    private final LocalTableData data;
    private final List<String> rows = new ArrayList<String>();

    /**
     * Reads every row of the table or partition into memory as soon as the session is made,
     * whereas the real download session only gets the row count from the service and streams rows
     * when a reader is opened.
     */
    DownloadSession(LocalTableData data) throws TunnelException {
      this.data = data;
      try {
        for (File f : data.dataFiles()) {
          try (BufferedReader r = new BufferedReader(new InputStreamReader(
              Files.newInputStream(f.toPath()), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
              if (!line.isEmpty()) {
                rows.add(line);
              }
            }
          }
        }
      } catch (IOException e) {
        throw new TunnelException(e.getMessage(), e);
      }
    }

    public long getRecordCount() {
      return rows.size();
    }

    /** A reader of count rows starting at row start. */
    public RecordReader openRecordReader(long start, long count) throws TunnelException {
      if (start < 0 || count < 0 || start + count > rows.size()) {
        throw new TunnelException("Rows " + start + ".." + (start + count) + " are out of range 0.."
            + rows.size());
      }
      final int from = (int) start;
      final int to = (int) (start + count);
      final Column[] columns = data.getColumns();
      return new RecordReader() {
        private int next = from;

        @Override
        public Record read() throws IOException {
          if (next >= to) {
            return null;
          }
          return RowCodec.decode(columns, rows.get(next++));
        }

        @Override
        public void close() {
        }
      };
    }
  }
}
