/*
 * Permission naming a Pangu temporary file group, which
 * OdpsAccessController.checkPanguTempFileAccess checks. A null group is rejected at construction.
 * implies grants the same group and the groups nested under it by path prefix, and hashCode
 * follows the group string.
 */
package com.aliyun.odps.security;

import java.security.Permission;

public class PanguTempFilePermission extends Permission {
  private static final long serialVersionUID = 2012071826638008765L;
  private transient String fileGroup;

  public PanguTempFilePermission(String fileGroup) {
    super(fileGroup);
    if (fileGroup == null) {
      throw new IllegalArgumentException("invalid file group");
    }
    this.fileGroup = fileGroup;
  }

  @Override
  public boolean implies(Permission permission) {
    // Only another temp-file permission can be implied.
    if (!(permission instanceof PanguTempFilePermission)) {
      return false;
    }

    PanguTempFilePermission p = (PanguTempFilePermission) permission;

    // The group itself and the groups under it are implied, e.g. "g1" implies "g1/tmp" but not "g10".
    return p.fileGroup.equals(this.fileGroup)
        || p.fileGroup.startsWith(this.fileGroup.endsWith("/") ? this.fileGroup : this.fileGroup + "/");
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;

    if (!(obj instanceof PanguTempFilePermission))
      return false;

    PanguTempFilePermission p = (PanguTempFilePermission) obj;

    return p.fileGroup.startsWith(this.fileGroup);
  }

  @Override
  public int hashCode() {
    return this.fileGroup.hashCode();
  }

  @Override
  public String getActions() {
    // No actions are modelled, so a permission is identified by its group alone.
    return "";
  }
}
