/*
 * Wraps a Resource and forwards its accessors to it, with two exceptions: the comment is always
 * null, and getLocalPath rethrows any exception from the wrapped call as a
 * ResourceDownloadException.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Resource;

import java.io.InputStream;
import java.util.Date;

public class MetaManagerResource implements Resource {

  final MetaManagerOdps odps;
  final Resource imp;

  public MetaManagerResource(MetaManagerOdps odps, Resource imp) {
    assert odps != null;
    assert imp != null;
    this.odps = odps;
    this.imp = imp;
  }

  @Override
  public String getName() {
    return imp.getName();
  }

  @Override
  public String getOwner() {
    return imp.getOwner();
  }

  @Override
  public Date getCreationTime() {
    return imp.getCreationTime();
  }

  @Override
  public Date getLastModifiedTime() {
    return imp.getLastModifiedTime();
  }

  @Override
  public String getComment() {
    return null;
  }

  @Override
  public Type getType() {
    return imp.getType();
  }

  @Override
  public String getProject() {
    return imp.getProject();
  }

  @Override
  public InputStream getInputStream() {
    return imp.getInputStream();
  }

  @Override
  public String getLocalPath() {
    // Exceptions of any kind become a ResourceDownloadException, so callers handle a single
    // failure type when fetching the local path.
    try {
      return imp.getLocalPath();
    } catch (Exception ex) {
      throw new ResourceDownloadException(ex);
    }
  }
}
