/*
 * Transfers the request ID, success flag, HTTP status code, message and order result from the
 * unmarshaller context onto the caller's response, with one read per field, and returns the same
 * response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcOrderAndUpgradeRouterInterfaceResponse;

public class InnerVpcOrderAndUpgradeRouterInterfaceResponseUnmarshaller {

	public static InnerVpcOrderAndUpgradeRouterInterfaceResponse unmarshall(InnerVpcOrderAndUpgradeRouterInterfaceResponse innerVpcOrderAndUpgradeRouterInterfaceResponse, UnmarshallerContext _ctx) {
		
		// A null response or context throws a NullPointerException at this first call.
		innerVpcOrderAndUpgradeRouterInterfaceResponse.setRequestId(_ctx.stringValue("InnerVpcOrderAndUpgradeRouterInterfaceResponse.RequestId"));
		innerVpcOrderAndUpgradeRouterInterfaceResponse.setSuccess(_ctx.booleanValue("InnerVpcOrderAndUpgradeRouterInterfaceResponse.Success"));
		innerVpcOrderAndUpgradeRouterInterfaceResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcOrderAndUpgradeRouterInterfaceResponse.HttpStatusCode"));
		innerVpcOrderAndUpgradeRouterInterfaceResponse.setMessage(_ctx.stringValue("InnerVpcOrderAndUpgradeRouterInterfaceResponse.Message"));
		// The order result is read as a string and stored without interpretation.
		innerVpcOrderAndUpgradeRouterInterfaceResponse.setCreateOrderResult(_ctx.stringValue("InnerVpcOrderAndUpgradeRouterInterfaceResponse.CreateOrderResult"));
	 
	 return innerVpcOrderAndUpgradeRouterInterfaceResponse;
	}
}
