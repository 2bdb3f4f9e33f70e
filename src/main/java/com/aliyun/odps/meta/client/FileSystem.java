/*
 * Extends the base file system with an abstract operation for setting a directory's quota.
 */
package com.aliyun.odps.meta.client;

import com.aliyun.odps.fs.Path;
import com.aliyun.odps.meta.client.jni.QuotaValue;

import java.io.IOException;

public abstract class FileSystem extends com.aliyun.odps.fs.FileSystem {

  public abstract void setDirQuota(Path path, QuotaValue quotaValue) throws IOException;

}
