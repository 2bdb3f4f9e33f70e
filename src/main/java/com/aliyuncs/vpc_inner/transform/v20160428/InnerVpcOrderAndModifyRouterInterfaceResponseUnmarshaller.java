/*
 * Reads five fields out of the unmarshaller context, each under a key of the response name, a dot
 * and the field name. It sets each one on the response object the caller supplies and returns that
 * object itself, not a new one.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcOrderAndModifyRouterInterfaceResponse;

public class InnerVpcOrderAndModifyRouterInterfaceResponseUnmarshaller {

	public static InnerVpcOrderAndModifyRouterInterfaceResponse unmarshall(InnerVpcOrderAndModifyRouterInterfaceResponse innerVpcOrderAndModifyRouterInterfaceResponse, UnmarshallerContext _ctx) {
		
		innerVpcOrderAndModifyRouterInterfaceResponse.setRequestId(_ctx.stringValue("InnerVpcOrderAndModifyRouterInterfaceResponse.RequestId"));
		// Only Success is typed as a boolean; HttpStatusCode is read as text, not an int.
		innerVpcOrderAndModifyRouterInterfaceResponse.setSuccess(_ctx.booleanValue("InnerVpcOrderAndModifyRouterInterfaceResponse.Success"));
		innerVpcOrderAndModifyRouterInterfaceResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcOrderAndModifyRouterInterfaceResponse.HttpStatusCode"));
		innerVpcOrderAndModifyRouterInterfaceResponse.setMessage(_ctx.stringValue("InnerVpcOrderAndModifyRouterInterfaceResponse.Message"));
		// CreateOrderResult is copied as a plain string with no further decoding.
		innerVpcOrderAndModifyRouterInterfaceResponse.setCreateOrderResult(_ctx.stringValue("InnerVpcOrderAndModifyRouterInterfaceResponse.CreateOrderResult"));
	 
	 return innerVpcOrderAndModifyRouterInterfaceResponse;
	}
}
