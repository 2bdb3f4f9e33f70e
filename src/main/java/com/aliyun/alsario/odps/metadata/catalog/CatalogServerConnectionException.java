/*
 * Checked subtype of CatalogServerException for transport-level failures. CatalogThriftClient
 * throws it when building its HTTP transport fails and when an RPC hits a transport error other
 * than a timeout.
 */
package com.aliyun.alsario.odps.metadata.catalog;

/**
 * Exception thrown by connection layer of CatalogSeverClient
 */
public class CatalogServerConnectionException extends CatalogServerException {
  private static final long serialVersionUID = 1925932267577828501L;

  public CatalogServerConnectionException() {
    super();
  }

  public CatalogServerConnectionException(String errorMessage) {
    super(errorMessage);
  }

  public CatalogServerConnectionException(Throwable cause) {
    super(cause);
  }

  public CatalogServerConnectionException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }
}
