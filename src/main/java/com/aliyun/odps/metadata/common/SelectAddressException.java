/*
 * MetadataException subtype with only no-argument and message constructors, with no cause or eid
 * forms.
 */
package com.aliyun.odps.metadata.common;

@SuppressWarnings("serial")
public class SelectAddressException extends MetadataException {

  public SelectAddressException() {
  }

  public SelectAddressException(String msg) {
    super(msg);
  }

}
