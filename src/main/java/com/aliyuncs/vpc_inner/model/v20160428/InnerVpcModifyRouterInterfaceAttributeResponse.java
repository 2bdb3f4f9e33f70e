/*
 * Carries only a request id for the router interface attribute change call. getInstance hands this
 * object and the context to the matching unmarshaller and returns that call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcModifyRouterInterfaceAttributeResponseUnmarshaller;

public class InnerVpcModifyRouterInterfaceAttributeResponse extends AcsResponse {

	private String requestId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public InnerVpcModifyRouterInterfaceAttributeResponse getInstance(UnmarshallerContext context) {
		return InnerVpcModifyRouterInterfaceAttributeResponseUnmarshaller.unmarshall(this, context);
	}

}
