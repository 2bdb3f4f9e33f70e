/*
 * Unchecked exception that keeps another exception's message and that exception as its cause.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

public class ResourceDownloadException extends RuntimeException {
  ResourceDownloadException(Exception ex) {
    super(ex.getMessage(), ex);
  }
}
