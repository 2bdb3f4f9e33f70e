/*
 * Holds the answer to a cloud-instance query as eleven String properties. Each getter and setter
 * returns or stores its value without checks, so any property that is never set stays null. Values
 * arrive through getInstance, which hands this object and the UnmarshallerContext to
 * InnerVpcCloudQueryCloudInstanceResponseUnmarshaller and returns what that call returns.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCloudQueryCloudInstanceResponseUnmarshaller;

public class InnerVpcCloudQueryCloudInstanceResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	private String vSwitchId;
	private String cloudInstanceIp;
	private String cloudIntanceType;
	private String status;
	private String vgwIp;
	private String cloudIntanceIpGenTime;
	private String lvsGwVipGenTime;
	private String tunnelType;
	private String lvsGwVip;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = vpcId;
	}

	public String getVSwitchId() {
		return vSwitchId;
	}

	/**
	 * The accessors spell the property VSwitchId with a capital V. JavaBeans introspection keeps a
	 * name whose first two letters are capitals as it is, so reflective or mapping code sees the
	 * property as VSwitchId, not vSwitchId.
	 */
	public void setVSwitchId(String vSwitchId) {
		this.vSwitchId = vSwitchId;
	}

	public String getCloudInstanceIp() {
		return cloudInstanceIp;
	}

	public void setCloudInstanceIp(String cloudInstanceIp) {
		this.cloudInstanceIp = cloudInstanceIp;
	}

	public String getCloudIntanceType() {
		return cloudIntanceType;
	}

	public void setCloudIntanceType(String cloudIntanceType) {
		this.cloudIntanceType = cloudIntanceType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVgwIp() {
		return vgwIp;
	}

	public void setVgwIp(String vgwIp) {
		this.vgwIp = vgwIp;
	}

	public String getCloudIntanceIpGenTime() {
		return cloudIntanceIpGenTime;
	}

	/**
	 * Both GenTime values are stored as raw Strings with no date parsing or format check here, so
	 * a caller that needs a time must parse the text itself.
	 */
	public void setCloudIntanceIpGenTime(String cloudIntanceIpGenTime) {
		this.cloudIntanceIpGenTime = cloudIntanceIpGenTime;
	}

	public String getLvsGwVipGenTime() {
		return lvsGwVipGenTime;
	}

	public void setLvsGwVipGenTime(String lvsGwVipGenTime) {
		this.lvsGwVipGenTime = lvsGwVipGenTime;
	}

	public String getTunnelType() {
		return tunnelType;
	}

	public void setTunnelType(String tunnelType) {
		this.tunnelType = tunnelType;
	}

	public String getLvsGwVip() {
		return lvsGwVip;
	}

	public void setLvsGwVip(String lvsGwVip) {
		this.lvsGwVip = lvsGwVip;
	}

	@Override
	public InnerVpcCloudQueryCloudInstanceResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCloudQueryCloudInstanceResponseUnmarshaller.unmarshall(this, context);
	}

}
