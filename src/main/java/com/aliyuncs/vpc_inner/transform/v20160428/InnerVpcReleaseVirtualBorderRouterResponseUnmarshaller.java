/*
 * Copies the request ID, success flag, HTTP status code and message of a virtual-border-router
 * release from the context into the given response and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcReleaseVirtualBorderRouterResponse;

public class InnerVpcReleaseVirtualBorderRouterResponseUnmarshaller {

	public static InnerVpcReleaseVirtualBorderRouterResponse unmarshall(InnerVpcReleaseVirtualBorderRouterResponse innerVpcReleaseVirtualBorderRouterResponse, UnmarshallerContext context) {
		innerVpcReleaseVirtualBorderRouterResponse.setRequestId(context.stringValue("InnerVpcReleaseVirtualBorderRouterResponse.RequestId"));
		// This is the only value read as a boolean; the rest, including the status code, are
		// strings.
		innerVpcReleaseVirtualBorderRouterResponse.setSuccess(context.booleanValue("InnerVpcReleaseVirtualBorderRouterResponse.Success"));
		innerVpcReleaseVirtualBorderRouterResponse.setHttpStatusCode(context.stringValue("InnerVpcReleaseVirtualBorderRouterResponse.HttpStatusCode"));
		innerVpcReleaseVirtualBorderRouterResponse.setMessage(context.stringValue("InnerVpcReleaseVirtualBorderRouterResponse.Message"));
	 	return innerVpcReleaseVirtualBorderRouterResponse;
	}
}
