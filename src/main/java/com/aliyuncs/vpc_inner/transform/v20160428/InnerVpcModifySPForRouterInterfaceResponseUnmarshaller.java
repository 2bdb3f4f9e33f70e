/*
 * Populates the response passed in with four values read from the unmarshaller context, and
 * returns the same object rather than a copy. Each value is found by a dotted key that starts with
 * the response name.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifySPForRouterInterfaceResponse;

public class InnerVpcModifySPForRouterInterfaceResponseUnmarshaller {

	public static InnerVpcModifySPForRouterInterfaceResponse unmarshall(InnerVpcModifySPForRouterInterfaceResponse innerVpcModifySPForRouterInterfaceResponse, UnmarshallerContext _ctx) {
		
		innerVpcModifySPForRouterInterfaceResponse.setRequestId(_ctx.stringValue("InnerVpcModifySPForRouterInterfaceResponse.RequestId"));
		// Success is the only field read as a boolean; the status code and message stay strings.
		innerVpcModifySPForRouterInterfaceResponse.setSuccess(_ctx.booleanValue("InnerVpcModifySPForRouterInterfaceResponse.Success"));
		innerVpcModifySPForRouterInterfaceResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcModifySPForRouterInterfaceResponse.HttpStatusCode"));
		innerVpcModifySPForRouterInterfaceResponse.setMessage(_ctx.stringValue("InnerVpcModifySPForRouterInterfaceResponse.Message"));
	 
	 return innerVpcModifySPForRouterInterfaceResponse;
	}
}
