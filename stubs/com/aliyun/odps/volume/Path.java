// Stand-in for the compute-service SDK's volume path (outside code): a '/'-separated path; a
// child resolves against its parent.
package com.aliyun.odps.volume;

public class Path implements Comparable<Path> {

  private final String path;

  public Path(String path) {
    if (path == null || path.isEmpty()) {
      throw new IllegalArgumentException("Can not create a Path from an empty string");
    }
    String p = path.replace('\\', '/');
    while (p.contains("//")) {
      p = p.replace("//", "/");
    }
    if (p.length() > 1 && p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    this.path = p;
  }

  public Path(Path parent, String child) {
    this(child.startsWith("/") ? child
        : (parent.path.endsWith("/") ? parent.path + child : parent.path + "/" + child));
  }

  public String getName() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The parent path; null for the root and for a single relative name. */
  public Path getParent() {
    int slash = path.lastIndexOf('/');
    if (path.equals("/") || slash < 0) {
      return null;
    }
    return new Path(slash == 0 ? "/" : path.substring(0, slash));
  }

  public boolean isAbsolute() {
    return path.startsWith("/");
  }

  @Override
  public String toString() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Path && path.equals(((Path) o).path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public int compareTo(Path o) {
    return path.compareTo(o.path);
  }
}
