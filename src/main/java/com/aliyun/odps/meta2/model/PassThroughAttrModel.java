/*
 * Mutable model of pass-through attributes that sets the inherited security group and vSwitch id
 * fields; copy() returns a new model holding both values.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.PassThroughAttr;

public class PassThroughAttrModel extends PassThroughAttr implements Model<PassThroughAttr> {

  public void setSecurityGroup(String securityGroup) {
    this.securityGroup = securityGroup;
  }

  public void setvSwitchId(String vSwitchId) {
    this.vSwitchId = vSwitchId;
  }


  @Override
  public PassThroughAttr copy() {
    PassThroughAttrModel model = new PassThroughAttrModel();
    model.securityGroup = this.securityGroup;
    model.vSwitchId = this.vSwitchId;
    return model;
  }
}
