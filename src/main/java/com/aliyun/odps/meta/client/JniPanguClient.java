package com.aliyun.odps.meta.client;

import com.aliyun.odps.fs.FileStatus;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Client of the distributed file system. pangu://cluster/dir/file is kept under the local
 * directory named by the system property {@value #ROOT_PROPERTY} (default "./pangu"), as
 * &lt;root&gt;/cluster/dir/file.
 */
public class JniPanguClient extends PanguClient {

  public static final String ROOT_PROPERTY = "odps.pangu.root";

  static File toLocal(String uri) throws URISyntaxException, IOException {
    URI u = new URI(uri);
    if (!"pangu".equals(u.getScheme())) {
      throw new IOException("Not a pangu path: " + uri);
    }
    File root = new File(System.getProperty(ROOT_PROPERTY, "./pangu")).getCanonicalFile();
    String authority = u.getAuthority() == null ? "" : u.getAuthority();
    File local = new File(new File(root, authority), u.getPath() == null ? "" : u.getPath())
        .getCanonicalFile();
    if (!local.toPath().startsWith(root.toPath())) {
      throw new IOException("Path outside the file system: " + uri);
    }
    return local;
  }

  @Override
  public long getLen(String uri) throws IOException, URISyntaxException {
    return MockPanguClient.length(toLocal(uri));
  }

  @Override
  public Iterable<FileStatus> listFiles(String uri) throws IOException, URISyntaxException {
    return MockPanguClient.list(toLocal(uri), uri);
  }

  @Override
  public void close() throws IOException {
  }
}
