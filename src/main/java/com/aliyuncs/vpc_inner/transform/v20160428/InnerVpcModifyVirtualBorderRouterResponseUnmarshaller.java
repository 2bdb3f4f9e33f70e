/*
 * Reads the request ID, success flag, HTTP status code and message from the unmarshaller context
 * into the response supplied by the caller, then returns that very instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyVirtualBorderRouterResponse;

public class InnerVpcModifyVirtualBorderRouterResponseUnmarshaller {

	/**
	 * Both arguments must be non-null, since the first setter call dereferences each of them.
	 */
	public static InnerVpcModifyVirtualBorderRouterResponse unmarshall(InnerVpcModifyVirtualBorderRouterResponse innerVpcModifyVirtualBorderRouterResponse, UnmarshallerContext _ctx) {
		
		innerVpcModifyVirtualBorderRouterResponse.setRequestId(_ctx.stringValue("InnerVpcModifyVirtualBorderRouterResponse.RequestId"));
		innerVpcModifyVirtualBorderRouterResponse.setSuccess(_ctx.booleanValue("InnerVpcModifyVirtualBorderRouterResponse.Success"));
		// The status code is kept as a string and is not parsed to a number.
		innerVpcModifyVirtualBorderRouterResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcModifyVirtualBorderRouterResponse.HttpStatusCode"));
		innerVpcModifyVirtualBorderRouterResponse.setMessage(_ctx.stringValue("InnerVpcModifyVirtualBorderRouterResponse.Message"));
	 
	 return innerVpcModifyVirtualBorderRouterResponse;
	}
}
