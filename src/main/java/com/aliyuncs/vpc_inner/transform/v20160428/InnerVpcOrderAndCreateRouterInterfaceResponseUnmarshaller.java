/*
 * Populates the given response from the unmarshaller context with its request ID, success flag,
 * HTTP status code, message and order result, and returns it. Each value is found under a key made
 * of the response name and the field name.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcOrderAndCreateRouterInterfaceResponse;

public class InnerVpcOrderAndCreateRouterInterfaceResponseUnmarshaller {

	public static InnerVpcOrderAndCreateRouterInterfaceResponse unmarshall(InnerVpcOrderAndCreateRouterInterfaceResponse innerVpcOrderAndCreateRouterInterfaceResponse, UnmarshallerContext _ctx) {
		
		innerVpcOrderAndCreateRouterInterfaceResponse.setRequestId(_ctx.stringValue("InnerVpcOrderAndCreateRouterInterfaceResponse.RequestId"));
		// Success is read with booleanValue, and the other four fields with stringValue.
		innerVpcOrderAndCreateRouterInterfaceResponse.setSuccess(_ctx.booleanValue("InnerVpcOrderAndCreateRouterInterfaceResponse.Success"));
		innerVpcOrderAndCreateRouterInterfaceResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcOrderAndCreateRouterInterfaceResponse.HttpStatusCode"));
		innerVpcOrderAndCreateRouterInterfaceResponse.setMessage(_ctx.stringValue("InnerVpcOrderAndCreateRouterInterfaceResponse.Message"));
		// The order result stays an unparsed string.
		innerVpcOrderAndCreateRouterInterfaceResponse.setCreateOrderResult(_ctx.stringValue("InnerVpcOrderAndCreateRouterInterfaceResponse.CreateOrderResult"));
	 
	 return innerVpcOrderAndCreateRouterInterfaceResponse;
	}
}
