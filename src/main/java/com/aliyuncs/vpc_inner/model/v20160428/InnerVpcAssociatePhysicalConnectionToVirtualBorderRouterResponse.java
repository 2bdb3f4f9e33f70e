/*
 * Carries the reply to associating a physical connection with a virtual border router: a request
 * id, a code and a message, all strings and null until set. getInstance passes this object and the
 * UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponseUnmarshaller;

public class InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the unmarshaller's result as is.
	 */
	@Override
	public InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse getInstance(UnmarshallerContext context) {
		return InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponseUnmarshaller.unmarshall(this, context);
	}

}
