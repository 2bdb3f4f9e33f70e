/*
 * Copies request id, code and message out of the unmarshaller context into a caller-supplied
 * InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse and returns the same
 * object, which is filled in place rather than replaced.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse;

public class InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponseUnmarshaller {

	public static InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse unmarshall(InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse innerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse, UnmarshallerContext _ctx) {
		
		// All three values are read as strings under the full response-name prefix.
		innerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse.setRequestId(_ctx.stringValue("InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse.RequestId"));
		// Code and Message use capitalised keys here.
		innerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse.setCode(_ctx.stringValue("InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse.Code"));
		innerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse.setMessage(_ctx.stringValue("InnerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse.Message"));
	 
	 	return innerVpcUnassociatePhysicalConnectionFromVirtualBorderRouterResponse;
	}
}
