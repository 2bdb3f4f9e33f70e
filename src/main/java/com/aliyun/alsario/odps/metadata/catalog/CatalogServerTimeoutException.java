package com.aliyun.alsario.odps.metadata.catalog;

/**
 * Exception thrown by calling CatalogServerClient, which partially 
 * executed and throwing timeout exception by socket
 */
public class CatalogServerTimeoutException extends CatalogServerConnectionException {

  /**
   * Raised only for TTransportException of type TIMED_OUT; the thrown exception carries the
   * message but not the original cause.
   */
  private static final long serialVersionUID = -7508544018532755083L;

  public CatalogServerTimeoutException() {
    super();
  }

  public CatalogServerTimeoutException(String errorMessage) {
    super(errorMessage);
  }

  public CatalogServerTimeoutException(Throwable cause) {
    super(cause);
  }

  public CatalogServerTimeoutException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
}
