/*
 * Copies the request id from the unmarshaller context into the supplied response and returns that
 * same object to the caller.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyControllerRouterInterfaceResponse;

public class InnerVpcModifyControllerRouterInterfaceResponseUnmarshaller {

	public static InnerVpcModifyControllerRouterInterfaceResponse unmarshall(InnerVpcModifyControllerRouterInterfaceResponse innerVpcModifyControllerRouterInterfaceResponse, UnmarshallerContext context) {
		innerVpcModifyControllerRouterInterfaceResponse.setRequestId(context.stringValue("InnerVpcModifyControllerRouterInterfaceResponse.RequestId"));

	 	return innerVpcModifyControllerRouterInterfaceResponse;
	}
}
