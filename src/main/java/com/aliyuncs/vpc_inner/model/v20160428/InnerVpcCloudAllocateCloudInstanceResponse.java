/*
 * Carries a request id and the allocated cloud instance IP as a string; getInstance passes this
 * object and the UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCloudAllocateCloudInstanceResponseUnmarshaller;

public class InnerVpcCloudAllocateCloudInstanceResponse extends AcsResponse {

	private String requestId;
	/**
	 * Kept as text, with no format check or parsing in this class.
	 */
	private String cloudInstanceIP;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCloudInstanceIP() {
		return cloudInstanceIP;
	}

	public void setCloudInstanceIP(String cloudInstanceIP) {
		this.cloudInstanceIP = cloudInstanceIP;
	}

	@Override
	public InnerVpcCloudAllocateCloudInstanceResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCloudAllocateCloudInstanceResponseUnmarshaller.unmarshall(this, context);
	}

}
