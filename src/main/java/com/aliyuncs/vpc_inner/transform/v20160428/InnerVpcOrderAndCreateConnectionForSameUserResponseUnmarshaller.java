/*
 * Fills the response passed in with five values pulled from the unmarshaller context, then returns
 * that same instance. The values are the request ID, a boolean success flag, the HTTP status code,
 * a message and an order result.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcOrderAndCreateConnectionForSameUserResponse;

public class InnerVpcOrderAndCreateConnectionForSameUserResponseUnmarshaller {

	public static InnerVpcOrderAndCreateConnectionForSameUserResponse unmarshall(InnerVpcOrderAndCreateConnectionForSameUserResponse innerVpcOrderAndCreateConnectionForSameUserResponse, UnmarshallerContext _ctx) {
		
		// Both arguments must be non-null, since this first statement dereferences each of them.
		innerVpcOrderAndCreateConnectionForSameUserResponse.setRequestId(_ctx.stringValue("InnerVpcOrderAndCreateConnectionForSameUserResponse.RequestId"));
		innerVpcOrderAndCreateConnectionForSameUserResponse.setSuccess(_ctx.booleanValue("InnerVpcOrderAndCreateConnectionForSameUserResponse.Success"));
		innerVpcOrderAndCreateConnectionForSameUserResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcOrderAndCreateConnectionForSameUserResponse.HttpStatusCode"));
		innerVpcOrderAndCreateConnectionForSameUserResponse.setMessage(_ctx.stringValue("InnerVpcOrderAndCreateConnectionForSameUserResponse.Message"));
		// CreateOrderResult is taken as a raw string; nothing here parses it into a structure.
		innerVpcOrderAndCreateConnectionForSameUserResponse.setCreateOrderResult(_ctx.stringValue("InnerVpcOrderAndCreateConnectionForSameUserResponse.CreateOrderResult"));
	 
	 return innerVpcOrderAndCreateConnectionForSameUserResponse;
	}
}
