// Stand-in for the compute-service client's account (outside code): who signs the requests.
package com.aliyun.odps.account;

public abstract class Account {

  public abstract String getAccessId();
}
