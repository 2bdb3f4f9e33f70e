/*
 * Fills the request id of a delete-router-interface response from the UnmarshallerContext, looking
 * it up under a key that starts with the response name, and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteRouterInterfaceResponse;

public class InnerVpcDeleteRouterInterfaceResponseUnmarshaller {

	public static InnerVpcDeleteRouterInterfaceResponse unmarshall(InnerVpcDeleteRouterInterfaceResponse innerVpcDeleteRouterInterfaceResponse, UnmarshallerContext context) {
		
		innerVpcDeleteRouterInterfaceResponse.setRequestId(context.stringValue("InnerVpcDeleteRouterInterfaceResponse.RequestId"));
	 
	 	return innerVpcDeleteRouterInterfaceResponse;
	}
}
