/*
 * Response bean carrying the request id and a vgwIp String, each null until set. getInstance gives
 * this object and the UnmarshallerContext to InnerVpcCloudQueryVgwVipByEcsIdResponseUnmarshaller
 * and returns the result. vgwIp is kept as text and is not parsed as an address.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCloudQueryVgwVipByEcsIdResponseUnmarshaller;

public class InnerVpcCloudQueryVgwVipByEcsIdResponse extends AcsResponse {

	private String requestId;
	private String vgwIp;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVgwIp() {
		return vgwIp;
	}

	public void setVgwIp(String vgwIp) {
		this.vgwIp = vgwIp;
	}

	@Override
	public InnerVpcCloudQueryVgwVipByEcsIdResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCloudQueryVgwVipByEcsIdResponseUnmarshaller.unmarshall(this, context);
	}

}
