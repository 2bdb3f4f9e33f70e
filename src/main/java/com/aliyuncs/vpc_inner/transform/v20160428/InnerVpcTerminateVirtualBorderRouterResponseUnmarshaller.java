/*
 * Fills the given InnerVpcTerminateVirtualBorderRouterResponse in place from the unmarshaller
 * context, reading request id, success flag, HTTP status code and message by keys prefixed with
 * the response name.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcTerminateVirtualBorderRouterResponse;

public class InnerVpcTerminateVirtualBorderRouterResponseUnmarshaller {

	public static InnerVpcTerminateVirtualBorderRouterResponse unmarshall(InnerVpcTerminateVirtualBorderRouterResponse innerVpcTerminateVirtualBorderRouterResponse, UnmarshallerContext _ctx) {
		
		innerVpcTerminateVirtualBorderRouterResponse.setRequestId(_ctx.stringValue("InnerVpcTerminateVirtualBorderRouterResponse.RequestId"));
		innerVpcTerminateVirtualBorderRouterResponse.setSuccess(_ctx.booleanValue("InnerVpcTerminateVirtualBorderRouterResponse.Success"));
		// The status code is fetched with stringValue, so the setter gets text; the success flag
		// above is the only field converted to a boolean.
		innerVpcTerminateVirtualBorderRouterResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcTerminateVirtualBorderRouterResponse.HttpStatusCode"));
		innerVpcTerminateVirtualBorderRouterResponse.setMessage(_ctx.stringValue("InnerVpcTerminateVirtualBorderRouterResponse.Message"));
	 
	 	return innerVpcTerminateVirtualBorderRouterResponse;
	}
}
