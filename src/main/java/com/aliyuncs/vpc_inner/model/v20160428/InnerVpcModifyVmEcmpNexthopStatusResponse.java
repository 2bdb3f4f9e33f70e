/*
 * Holds the request id and asynToken string returned by InnerVpcModifyVmEcmpNexthopStatus. Its
 * unmarshaller fills both when getInstance runs, and no other result is carried.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcModifyVmEcmpNexthopStatusResponseUnmarshaller;

public class InnerVpcModifyVmEcmpNexthopStatusResponse extends AcsResponse {

	private String requestId;
	/**
	 * Kept as the raw String from the payload and may be null; nothing in this class interprets
	 * it.
	 */
	private String asynToken;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getAsynToken() {
		return asynToken;
	}

	public void setAsynToken(String asynToken) {
		this.asynToken = asynToken;
	}

	@Override
	public InnerVpcModifyVmEcmpNexthopStatusResponse getInstance(UnmarshallerContext context) {
		return InnerVpcModifyVmEcmpNexthopStatusResponseUnmarshaller.unmarshall(this, context);
	}

}
