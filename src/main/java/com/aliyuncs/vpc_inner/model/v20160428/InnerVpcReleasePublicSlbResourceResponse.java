/*
 * Reports the outcome of releasing a public SLB resource as a request ID and a success value.
 * getInstance passes this object and the context to its unmarshaller and returns that call's
 * result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcReleasePublicSlbResourceResponseUnmarshaller;

public class InnerVpcReleasePublicSlbResourceResponse extends AcsResponse {

	private String requestId;
	/**
	 * success is a String here, not a Boolean, so test it with String comparison rather than as a
	 * flag.
	 */
	private String success;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	@Override
	public InnerVpcReleasePublicSlbResourceResponse getInstance(UnmarshallerContext context) {
		return InnerVpcReleasePublicSlbResourceResponseUnmarshaller.unmarshall(this, context);
	}

}
