/*
 * Parses a path string into scheme, authority and path by hand and builds a normalized URI from
 * them. Paths are compared, hashed and printed through that URI. The two-path constructor resolves
 * a relative child under a parent.
 */
package com.alibaba.alsario.pangu;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A file or directory name of the distributed file system: scheme://authority/path, or a path
 * that is relative to a working directory.
 */
public class PanguPath implements Comparable<PanguPath> {

  private final URI uri;

  public PanguPath(String pathString) {
    if (pathString == null || pathString.isEmpty()) {
      throw new IllegalArgumentException("Can not create a path from an empty string");
    }
    String scheme = null;
    String authority = null;
    String path = pathString;
    int colon = pathString.indexOf(':');
    int slash = pathString.indexOf('/');
    // A colon separates the scheme only when it comes before the first slash and is not the first
    // character, so "a/b:c" stays a plain path.
    if (colon > 0 && (slash == -1 || colon < slash)) {
      scheme = pathString.substring(0, colon);
      path = pathString.substring(colon + 1);
    }
    if (path.startsWith("//")) {
      int next = path.indexOf('/', 2);
      authority = next < 0 ? path.substring(2) : path.substring(2, next);
      path = next < 0 ? "" : path.substring(next);
    }
    this.uri = build(scheme, authority, path);
  }

  public PanguPath(String parent, String child) {
    this(new PanguPath(parent), new PanguPath(child));
  }

  /**
   * The child as it is when it is absolute, otherwise the child below the parent.
   */
  public PanguPath(PanguPath parent, PanguPath child) {
    URI c = child.uri;
    if (c.getScheme() != null || child.isAbsolute()) {
      this.uri = c;
      return;
    }
    URI p = parent.uri;
    String parentPath = p.getPath() == null ? "" : p.getPath();
    String joined = parentPath.endsWith("/") ? parentPath + c.getPath() : parentPath + "/" + c.getPath();
    this.uri = build(p.getScheme(), p.getAuthority(), joined);
  }

  private static URI build(String scheme, String authority, String path) {
    // collapse repeated slashes, keep no trailing slash except for the root
    String p = path.replaceAll("/+", "/");
    if (p.length() > 1 && p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    try {
      return new URI(scheme, authority, p, null, null).normalize();
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public boolean isAbsolute() {
    return uri.getPath() != null && uri.getPath().startsWith("/");
  }

  public URI toUri() {
    return uri;
  }

  public String getName() {
    String p = uri.getPath();
    // Returns the text after the last slash: "b" for "/a/b", and empty for the root.
    return p.substring(p.lastIndexOf('/') + 1);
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
    if (uri.getPath() != null) {
      sb.append(uri.getPath());
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Equality, hashing and ordering all follow the normalized URI, so two spellings that
    // normalize the same way are equal.
    return o instanceof PanguPath && uri.equals(((PanguPath) o).uri);
  }

  @Override
  public int hashCode() {
    return uri.hashCode();
  }

  @Override
  public int compareTo(PanguPath o) {
    return uri.compareTo(o.uri);
  }
}
