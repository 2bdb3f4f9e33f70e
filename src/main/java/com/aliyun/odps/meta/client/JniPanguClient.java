package com.aliyun.odps.meta.client;

import com.alibaba.alsario.pangu.PanguInputStream;
import com.aliyun.odps.fs.FileStatus;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Client of the distributed file system. pangu://cluster/dir/file is kept under the local
 * directory named by the system property {@value PanguInputStream#ROOT_PROPERTY} (default
 * "./pangu"), as &lt;root&gt;/cluster/dir/file.
 */
public class JniPanguClient extends PanguClient {

  static File toLocal(String uri) throws URISyntaxException, IOException {
    // Only the pangu scheme is accepted. Any other scheme is an IOException, and a malformed URI
    // is a URISyntaxException.
    if (!"pangu".equals(new URI(uri).getScheme())) {
      throw new IOException("Not a pangu path: " + uri);
    }
    return PanguInputStream.toLocal(uri);
  }

  @Override
  public long getLen(String uri) throws IOException, URISyntaxException {
    return MockPanguClient.length(toLocal(uri));
  }

  @Override
  public Iterable<FileStatus> listFiles(String uri) throws IOException, URISyntaxException {
    return MockPanguClient.list(toLocal(uri), uri);
  }

  /**
   * Nothing is held open, so there is nothing to release.
   */
  @Override
  public void close() throws IOException {
  }
}
