package com.aliyun.odps.meta.client;

import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * File-system client over the local disk: the path part of a uri names a local file or directory.
 * Missing paths have length 0 and no files.
 */
public class MockPanguClient extends PanguClient {

  static File toLocal(String uri) throws URISyntaxException {
    URI u = new URI(uri);
    return new File(u.getScheme() == null ? uri : u.getPath());
  }

  /**
   * Bytes of a file, or of all files below a directory.
   */
  static long length(File f) {
    if (f.isFile()) {
      return f.length();
    }
    long len = 0;
    // listFiles returns null for a missing path, so such a path counts as 0 bytes.
    File[] children = f.listFiles();
    if (children != null) {
      for (File c : children) {
        len += length(c);
      }
    }
    return len;
  }

  static List<FileStatus> list(File dir, String uriPrefix) {
    List<FileStatus> result = new ArrayList<>();
    // A file lists as itself, and a missing path gives an empty list.
    File[] children = dir.isDirectory() ? dir.listFiles() : (dir.isFile() ? new File[]{dir} : null);
    if (children == null) {
      return result;
    }
    for (File c : children) {
      // A single file gets the given uri as its path. A child gets the prefix, a "/" and its name,
      // so "a/b" with child "c" gives "a/b/c".
      String p = dir.isFile() ? uriPrefix : uriPrefix + (uriPrefix.endsWith("/") ? "" : "/") + c.getName();
      // A directory reports length 0, not the size of its contents.
      result.add(new FileStatus(c.isFile() ? c.length() : 0, c.isDirectory(), 1, 0, c.lastModified(),
                                new Path(p)));
    }
    return result;
  }

  @Override
  public long getLen(String uri) throws IOException, URISyntaxException {
    return length(toLocal(uri));
  }

  @Override
  public Iterable<FileStatus> listFiles(String uri) throws IOException, URISyntaxException {
    return list(toLocal(uri), uri);
  }

  @Override
  public void close() throws IOException {
  }
}
