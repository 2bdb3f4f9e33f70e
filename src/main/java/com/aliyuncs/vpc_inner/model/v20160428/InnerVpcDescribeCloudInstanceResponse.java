/*
 * Flat holder for one cloud instance: VPC, vSwitch and instance ids, a private IP, a tunnel type,
 * two VIP strings, status, type and two gmt-prefixed strings. Every field is a String with a plain
 * getter and setter, and there is no list or nested type. getInstance passes this object and the
 * context to its unmarshaller and returns the result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeCloudInstanceResponseUnmarshaller;

public class InnerVpcDescribeCloudInstanceResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	/**
	 * By the JavaBeans naming rule, the property derived from getVSwitchId is VSwitchId, because
	 * its first two letters are capitals. That differs from the field name vSwitchId.
	 */
	private String vSwitchId;
	private String instanceId;
	private String privateIp;
	private String tunnelType;
	private String lvsGwVip;
	private String status;
	private String type;
	private String vgwVip;
	/**
	 * Like gmtCreate, this is kept as a String. Any time arithmetic needs a parse first, and this
	 * class fixes no format.
	 */
	private String gmtLvsGwVipSet;
	private String gmtCreate;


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

	public void setVSwitchId(String vSwitchId) {
		this.vSwitchId = vSwitchId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getPrivateIp() {
		return privateIp;
	}

	public void setPrivateIp(String privateIp) {
		this.privateIp = privateIp;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVgwVip() {
		return vgwVip;
	}

	public void setVgwVip(String vgwVip) {
		this.vgwVip = vgwVip;
	}

	public String getGmtLvsGwVipSet() {
		return gmtLvsGwVipSet;
	}

	public void setGmtLvsGwVipSet(String gmtLvsGwVipSet) {
		this.gmtLvsGwVipSet = gmtLvsGwVipSet;
	}

	public String getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context, and returns its result
	 * typed as this class.
	 */
	@Override
	public InnerVpcDescribeCloudInstanceResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeCloudInstanceResponseUnmarshaller.unmarshall(this, context);
	}

}
