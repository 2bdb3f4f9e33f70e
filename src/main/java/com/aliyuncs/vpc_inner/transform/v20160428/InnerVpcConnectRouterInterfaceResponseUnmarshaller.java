/*
 * Sets only the RequestId string on the supplied InnerVpcConnectRouterInterfaceResponse from the
 * context. It then returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcConnectRouterInterfaceResponse;

public class InnerVpcConnectRouterInterfaceResponseUnmarshaller {

	public static InnerVpcConnectRouterInterfaceResponse unmarshall(InnerVpcConnectRouterInterfaceResponse innerVpcConnectRouterInterfaceResponse, UnmarshallerContext _ctx) {
		
		innerVpcConnectRouterInterfaceResponse.setRequestId(_ctx.stringValue("InnerVpcConnectRouterInterfaceResponse.RequestId"));
	 
	 	return innerVpcConnectRouterInterfaceResponse;
	}
}
