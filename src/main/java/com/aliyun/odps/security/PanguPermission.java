package com.aliyun.odps.security;

import java.security.Permission;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Permission to act on a file of the distributed file system, by path (the part after the
 * cluster, e.g. "/a/b") and a comma-separated list of actions ("read,write"). A granted path
 * covers itself; one ending in "/*" covers the files of that directory and one ending in "/-"
 * everything below it.
 */
public class PanguPermission extends Permission {
  private static final long serialVersionUID = 4021387461830576601L;

  private final String path;
  private final Set<String> actions;

  public PanguPermission(String path, String actions) {
    super(path);
    if (path == null || actions == null) {
      throw new IllegalArgumentException("invalid pangu permission");
    }
    this.path = path;
    this.actions = new TreeSet<String>();
    // Actions are trimmed and lower-cased, and blanks are dropped. The sorted set makes "Write,
    // read" equal to "read,write".
    for (String a : actions.split(",")) {
      if (!a.trim().isEmpty()) {
        this.actions.add(a.trim().toLowerCase());
      }
    }
  }

  @Override
  public boolean implies(Permission permission) {
    if (!(permission instanceof PanguPermission)) {
      return false;
    }
    PanguPermission p = (PanguPermission) permission;
    // Every requested action must be granted. A request with no actions is implied by any grant
    // whose path covers it.
    return actions.containsAll(p.actions) && covers(p.path);
  }

  private boolean covers(String other) {
    if (path.endsWith("/-")) {
      // "/a/-" leaves "/a/", which covers "/a/b" and "/a/b/c" but not "/a" itself.
      String dir = path.substring(0, path.length() - 1);
      return other.startsWith(dir);
    }
    if (path.endsWith("/*")) {
      String dir = path.substring(0, path.length() - 1);
      return other.startsWith(dir) && other.indexOf('/', dir.length()) < 0;
    }
    // Otherwise the paths must be equal character for character, with no normalising; "/a" and
    // "/a/" differ.
    return path.equals(other);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof PanguPermission)) {
      return false;
    }
    PanguPermission p = (PanguPermission) obj;
    return path.equals(p.path) && actions.equals(p.actions);
  }

  @Override
  public int hashCode() {
    // Uses the same normalised path and action set as equals, so equal permissions hash alike.
    return path.hashCode() * 31 + actions.hashCode();
  }

  @Override
  public String getActions() {
    // Gives the actions sorted and lower-cased, e.g. "read,write".
    return String.join(",", actions);
  }

  @Override
  public String toString() {
    return "(PanguPermission " + path + " " + getActions() + ")";
  }
}
