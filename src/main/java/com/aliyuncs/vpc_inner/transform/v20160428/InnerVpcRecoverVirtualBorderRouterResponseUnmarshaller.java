/*
 * Copies four result fields of a virtual-border-router recover call from the context into the
 * given response and returns it: the request ID, the success flag, the HTTP status code and the
 * message.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRecoverVirtualBorderRouterResponse;

public class InnerVpcRecoverVirtualBorderRouterResponseUnmarshaller {

	public static InnerVpcRecoverVirtualBorderRouterResponse unmarshall(InnerVpcRecoverVirtualBorderRouterResponse innerVpcRecoverVirtualBorderRouterResponse, UnmarshallerContext context) {
		innerVpcRecoverVirtualBorderRouterResponse.setRequestId(context.stringValue("InnerVpcRecoverVirtualBorderRouterResponse.RequestId"));
		// Success is read as a boolean, while HttpStatusCode below is kept as a string, in line
		// with the setter types.
		innerVpcRecoverVirtualBorderRouterResponse.setSuccess(context.booleanValue("InnerVpcRecoverVirtualBorderRouterResponse.Success"));
		innerVpcRecoverVirtualBorderRouterResponse.setHttpStatusCode(context.stringValue("InnerVpcRecoverVirtualBorderRouterResponse.HttpStatusCode"));
		innerVpcRecoverVirtualBorderRouterResponse.setMessage(context.stringValue("InnerVpcRecoverVirtualBorderRouterResponse.Message"));
	 	return innerVpcRecoverVirtualBorderRouterResponse;
	}
}
