/*
 * Settings for a pass-through network link: the vSwitch id and the security group. NetworkLink
 * holds them in ptAttr.
 */
package com.aliyun.odps.compiler.meta;

public class PassThroughAttr {
  protected String vSwitchId;
  protected String securityGroup;

  public String getSecurityGroup() {
    return securityGroup;
  }

  public String getvSwitchId() {
    return vSwitchId;
  }
}
