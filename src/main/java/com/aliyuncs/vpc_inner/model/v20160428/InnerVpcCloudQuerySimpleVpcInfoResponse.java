/*
 * Response bean whose five String properties are filled by getInstance, which hands this object
 * and the UnmarshallerContext to InnerVpcCloudQuerySimpleVpcInfoResponseUnmarshaller and returns
 * that call's result. Setters store values as given, so a property that is absent stays null.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCloudQuerySimpleVpcInfoResponseUnmarshaller;

public class InnerVpcCloudQuerySimpleVpcInfoResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	/**
	 * gwGroupId and tunnelId are opaque identifier Strings. Nothing here checks their format or
	 * ties them to vpcId.
	 */
	private String gwGroupId;
	private String tunnelId;
	private String status;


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

	public String getGwGroupId() {
		return gwGroupId;
	}

	public void setGwGroupId(String gwGroupId) {
		this.gwGroupId = gwGroupId;
	}

	public String getTunnelId() {
		return tunnelId;
	}

	public void setTunnelId(String tunnelId) {
		this.tunnelId = tunnelId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public InnerVpcCloudQuerySimpleVpcInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCloudQuerySimpleVpcInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
