/*
 * Reads RequestId, Code and Message as strings from flat paths in the UnmarshallerContext into the
 * given response and returns that same object. No Success flag or HttpStatusCode is read here;
 * Code and Message are the only fields set beside RequestId.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse;

public class InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponseUnmarshaller {

	public static InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse unmarshall(InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse innerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse, UnmarshallerContext context) {
		
		innerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse.setRequestId(context.stringValue("InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse.RequestId"));
		innerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse.setCode(context.stringValue("InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse.Code"));
		innerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse.setMessage(context.stringValue("InnerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse.Message"));
	 
	 	return innerVpcAssociatePhysicalConnectionToVirtualBorderRouterResponse;
	}
}
