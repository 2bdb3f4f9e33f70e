/*
 * Holds the answer to a simple VPC info query as five strings (request ID, gateway group ID,
 * status, VPC ID and tunnel ID), with no nested types or lists. Each field is null until its
 * setter runs, and getInstance passes this instance and the context to the matching unmarshaller
 * and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQuerySimpleVpcInfoResponseUnmarshaller;

public class InnerVpcQuerySimpleVpcInfoResponse extends AcsResponse {

	private String requestId;
	private String gwGroupId;
	/**
	 * status is free text; this class checks it against no set of allowed values.
	 */
	private String status;
	private String vpcId;
	private String tunnelId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getGwGroupId() {
		return gwGroupId;
	}

	public void setGwGroupId(String gwGroupId) {
		this.gwGroupId = gwGroupId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = vpcId;
	}

	public String getTunnelId() {
		return tunnelId;
	}

	public void setTunnelId(String tunnelId) {
		this.tunnelId = tunnelId;
	}

	@Override
	public InnerVpcQuerySimpleVpcInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQuerySimpleVpcInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
