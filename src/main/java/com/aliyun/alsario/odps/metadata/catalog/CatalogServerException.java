/*
 * Root checked exception for the catalog client. Each constructor only forwards its message and
 * cause to Exception, so callers can catch this one type to handle connection, timeout and
 * server-side Thrift errors alike.
 */
package com.aliyun.alsario.odps.metadata.catalog;

/**
 * General exception thrown by CatalogServerClient
 */
public class CatalogServerException extends Exception {

  private static final long serialVersionUID = 495192606784285978L;

  public CatalogServerException() {
    super();
  }

  public CatalogServerException(String errorMessage) {
    super(errorMessage);
  }

  public CatalogServerException(Throwable cause) {
    super(cause);
  }

  public CatalogServerException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
}
