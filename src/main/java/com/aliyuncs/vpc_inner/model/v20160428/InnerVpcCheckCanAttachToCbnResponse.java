/*
 * Carries a request id and an allowed flag for an attach check; getInstance passes this object and
 * the UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCheckCanAttachToCbnResponseUnmarshaller;

public class InnerVpcCheckCanAttachToCbnResponse extends AcsResponse {

	private String requestId;
	/**
	 * Null when unset, which callers should not read as false by unboxing.
	 */
	private Boolean allowed;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getAllowed() {
		return allowed;
	}

	public void setAllowed(Boolean allowed) {
		this.allowed = allowed;
	}

	@Override
	public InnerVpcCheckCanAttachToCbnResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCheckCanAttachToCbnResponseUnmarshaller.unmarshall(this, context);
	}

}
