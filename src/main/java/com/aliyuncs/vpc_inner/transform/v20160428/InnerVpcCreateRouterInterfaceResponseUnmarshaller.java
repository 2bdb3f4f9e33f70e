/*
 * Reads RequestId and RouterInterfaceId as strings from the context, each under a dotted key
 * rooted at InnerVpcCreateRouterInterfaceResponse. It writes both into the caller's response
 * object and returns that same object rather than a new one.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateRouterInterfaceResponse;

public class InnerVpcCreateRouterInterfaceResponseUnmarshaller {

	public static InnerVpcCreateRouterInterfaceResponse unmarshall(InnerVpcCreateRouterInterfaceResponse innerVpcCreateRouterInterfaceResponse, UnmarshallerContext context) {
		innerVpcCreateRouterInterfaceResponse.setRequestId(context.stringValue("InnerVpcCreateRouterInterfaceResponse.RequestId"));
		innerVpcCreateRouterInterfaceResponse.setRouterInterfaceId(context.stringValue("InnerVpcCreateRouterInterfaceResponse.RouterInterfaceId"));
	 	return innerVpcCreateRouterInterfaceResponse;
	}
}
