// Stand-in for the compute-service SDK's file-system path (outside code): a URI with scheme,
// authority and a '/'-separated path; a child resolves against its parent.
package com.aliyun.odps.fs;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import com.aliyun.odps.conf.Configuration;

public class Path implements Comparable<Path> {

  public static final String SEPARATOR = "/";

  private final URI uri;

  public Path(String pathString) {
    if (pathString == null || pathString.isEmpty()) {
      throw new IllegalArgumentException("Can not create a Path from an empty string");
    }
    String scheme = null;
    String authority = null;
    int start = 0;
    int colon = pathString.indexOf(':');
    int slash = pathString.indexOf('/');
    if (colon > 0 && (slash < 0 || colon < slash)) {
      scheme = pathString.substring(0, colon);
      start = colon + 1;
    }
    if (pathString.startsWith("//", start)) {
      int next = pathString.indexOf('/', start + 2);
      int authEnd = next > 0 ? next : pathString.length();
      authority = pathString.substring(start + 2, authEnd);
      start = authEnd;
    }
    this.uri = make(scheme, authority, normalize(pathString.substring(start)));
  }

  public Path(String parent, String child) {
    this(new Path(parent), new Path(child));
  }

  public Path(Path parent, String child) {
    this(parent, new Path(child));
  }

  public Path(Path parent, Path child) {
    URI c = child.uri;
    if (c.getScheme() != null || (c.getPath() != null && c.getPath().startsWith("/"))) {
      this.uri = c;
      return;
    }
    URI p = parent.uri;
    String pp = p.getPath();
    String joined = (pp.equals("/") || pp.isEmpty() ? pp : pp + "/") + c.getPath();
    this.uri = make(p.getScheme(), p.getAuthority(), normalize(joined));
  }

  public Path(URI uri) {
    this.uri = uri.normalize();
  }

  private static URI make(String scheme, String authority, String path) {
    try {
      return new URI(scheme, authority, path, null, null).normalize();
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static String normalize(String path) {
    String p = path.replace('\\', '/');
    while (p.contains("//")) {
      p = p.replace("//", "/");
    }
    if (p.length() > 1 && p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return p;
  }

  public URI toUri() {
    return uri;
  }

  /** The file system named by the path's scheme (see FileSystem.get). */
  public FileSystem getFileSystem(Configuration conf) throws IOException {
    return FileSystem.get(uri, conf);
  }

  public String getName() {
    String p = uri.getPath();
    int slash = p.lastIndexOf('/');
    return p.substring(slash + 1);
  }

  public Path getParent() {
    String p = uri.getPath();
    int slash = p.lastIndexOf('/');
    if (p.equals("/") || p.isEmpty() || (slash < 0 && p.isEmpty())) {
      return null;
    }
    String parent;
    if (slash < 0) {
      parent = ".";
    } else if (slash == 0) {
      parent = "/";
    } else {
      parent = p.substring(0, slash);
    }
    return new Path(make(uri.getScheme(), uri.getAuthority(), parent));
  }

  public boolean isAbsolute() {
    return uri.getPath().startsWith("/");
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (uri.getScheme() != null) {
      sb.append(uri.getScheme()).append(':');
    }
    if (uri.getAuthority() != null) {
      sb.append("//").append(uri.getAuthority());
    }
    sb.append(uri.getPath());
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Path && uri.equals(((Path) o).uri);
  }

  @Override
  public int hashCode() {
    return uri.hashCode();
  }

  @Override
  public int compareTo(Path o) {
    return uri.compareTo(o.uri);
  }
}
