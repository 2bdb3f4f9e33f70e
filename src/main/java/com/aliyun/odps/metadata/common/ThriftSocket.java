package com.aliyun.odps.metadata.common;

import org.apache.thrift.TConfiguration;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * A thrift socket with separate connect and read timeouts (milliseconds).
 */
public class ThriftSocket extends TSocket {

  public ThriftSocket(String host, int port, int connectTimeout, int socketTimeout)
      throws TTransportException {
    // TSocket takes the read timeout before the connect timeout, so the last two arguments appear
    // in the opposite order to this constructor's.
    super(new TConfiguration(), host, port, socketTimeout, connectTimeout);
  }
}
