/*
 * Reads only the request id from the context onto the given
 * InnerVpcActivateRouterInterfaceResponse and returns that same object. No other field of the
 * reply is copied.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcActivateRouterInterfaceResponse;

public class InnerVpcActivateRouterInterfaceResponseUnmarshaller {

	public static InnerVpcActivateRouterInterfaceResponse unmarshall(InnerVpcActivateRouterInterfaceResponse innerVpcActivateRouterInterfaceResponse, UnmarshallerContext context) {
		
		innerVpcActivateRouterInterfaceResponse.setRequestId(context.stringValue("InnerVpcActivateRouterInterfaceResponse.RequestId"));
	 
		return innerVpcActivateRouterInterfaceResponse;
	}
}
