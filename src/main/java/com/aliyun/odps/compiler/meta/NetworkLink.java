/*
 * Read-only description of a network link: its owner, region, VPC, type, status and timestamps.
 * Type-specific settings sit in ptAttr for pass-through links and raAttr for reverse-access links.
 * The fields are protected and have no setters, so subclasses or code in this package fill them.
 * The nested enums turn the integer codes for status and type into constants.
 */
package com.aliyun.odps.compiler.meta;

public class NetworkLink {
  protected String tenantId;
  protected String name;
  protected LinkType type;
  protected String region;
  protected String vpcId;
  protected String vpcOwnerId;
  protected PassThroughAttr ptAttr;
  protected ReverseAccessAttr raAttr;
  protected LinkStatus status;
  protected String statusResult;
  protected int createTime;
  protected int updateTime;
  protected String owner;


  public enum LinkStatus {

    INITIALIZING,

    FAILED,

    SUCCESS;

    /**
     * Codes start at 1, so each code is the enum's ordinal plus one (3 gives SUCCESS). Any other
     * code, including 0, gives null rather than an exception.
     */
    public static LinkStatus findByValue(int value) {
      switch(value) {
        case 1:
          return INITIALIZING;
        case 2:
          return FAILED;
        case 3:
          return SUCCESS;
        default:
          return null;
      }
    }
  }

  public enum LinkType{

    PASS_THROUGH,

    REVERSER_ACCESS;

    /**
     * Only codes 1 and 2 are mapped. Any other value returns null, so callers must handle a null
     * type.
     */
    public static LinkType findByValue(int value) {
      switch(value) {
        case 1:
          return PASS_THROUGH;
        case 2:
          return REVERSER_ACCESS;
        default:
          return null;
      }
    }

  }

  //getter

  public int getCreateTime() {
    return createTime;
  }

  public int getUpdateTime() {
    return updateTime;
  }

  public LinkStatus getStatus() {
    return status;
  }

  public LinkType getType() {
    return type;
  }

  public PassThroughAttr getPassThroughAttr() {
    return ptAttr;
  }

  public ReverseAccessAttr getReverseAccessAttr() {
    return raAttr;
  }

  public String getName() { return name; }

  public String getOwner() {
    return owner;
  }

  public String getRegion() {
    return region;
  }

  public String getStatusResult() {
    return statusResult;
  }

  public String getTenantId() {
    return tenantId;
  }

  public String getVpcId() {
    return vpcId;
  }

  public String getVpcOwnerId() {
    return vpcOwnerId;
  }
}
