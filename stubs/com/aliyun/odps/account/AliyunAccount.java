// Stand-in for the compute-service client's access-key account (outside code). The stand-in
// service checks no signature; the id only names the owner of what the client creates.
package com.aliyun.odps.account;

public class AliyunAccount extends Account {

  private final String accessId;
  private final String accessKey;

  public AliyunAccount(String accessId, String accessKey) {
    this.accessId = accessId;
    this.accessKey = accessKey;
  }

  @Override
  public String getAccessId() {
    return accessId;
  }

  public String getAccessKey() {
    return accessKey;
  }
}
