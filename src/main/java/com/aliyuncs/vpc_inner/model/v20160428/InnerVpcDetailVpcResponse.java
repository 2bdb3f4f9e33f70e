/*
 * Carries the details of one VPC from a detail call: ids, a tunnel id, CIDR text, status, a
 * classic link flag with its CIDR, and a list of user CIDRs. getInstance passes this object and
 * the unmarshaller context to the matching unmarshaller and returns its result. There is no nested
 * type, and every field is null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDetailVpcResponseUnmarshaller;

public class InnerVpcDetailVpcResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	/**
	 * Integer, unlike the string ids, so null means not set and unboxing it throws
	 * NullPointerException.
	 */
	private Integer tunnelId;
	private String cidrBlock;
	private String status;
	private Boolean classicLinkEnabled;
	private String classicLinkCidr;
	/**
	 * Stored and returned as the same reference, without copying.
	 */
	private List<String> userCidrs;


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

	public Integer getTunnelId() {
		return tunnelId;
	}

	public void setTunnelId(Integer tunnelId) {
		this.tunnelId = tunnelId;
	}

	public String getCidrBlock() {
		return cidrBlock;
	}

	public void setCidrBlock(String cidrBlock) {
		this.cidrBlock = cidrBlock;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getClassicLinkEnabled() {
		return classicLinkEnabled;
	}

	public void setClassicLinkEnabled(Boolean classicLinkEnabled) {
		this.classicLinkEnabled = classicLinkEnabled;
	}

	public String getClassicLinkCidr() {
		return classicLinkCidr;
	}

	public void setClassicLinkCidr(String classicLinkCidr) {
		this.classicLinkCidr = classicLinkCidr;
	}

	public List<String> getUserCidrs() {
		return userCidrs;
	}

	public void setUserCidrs(List<String> userCidrs) {
		this.userCidrs = userCidrs;
	}

	/**
	 * Delegates to the unmarshaller with this object and the context.
	 */
	@Override
	public InnerVpcDetailVpcResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDetailVpcResponseUnmarshaller.unmarshall(this, context);
	}

}
