/*
 * Fills the supplied InnerVpcCountPhysicalConnectionResourcesResponse with four strings and
 * returns it: request id, code, message and the resource data.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCountPhysicalConnectionResourcesResponse;

public class InnerVpcCountPhysicalConnectionResourcesResponseUnmarshaller {

	public static InnerVpcCountPhysicalConnectionResourcesResponse unmarshall(InnerVpcCountPhysicalConnectionResourcesResponse innerVpcCountPhysicalConnectionResourcesResponse, UnmarshallerContext _ctx) {
		
		innerVpcCountPhysicalConnectionResourcesResponse.setRequestId(_ctx.stringValue("InnerVpcCountPhysicalConnectionResourcesResponse.RequestId"));
		innerVpcCountPhysicalConnectionResourcesResponse.setCode(_ctx.stringValue("InnerVpcCountPhysicalConnectionResourcesResponse.Code"));
		innerVpcCountPhysicalConnectionResourcesResponse.setMessage(_ctx.stringValue("InnerVpcCountPhysicalConnectionResourcesResponse.Message"));
		// PhysicalConnectionResources is read as one string, not as an indexed list, so any
		// structure inside it is left for the caller to interpret.
		innerVpcCountPhysicalConnectionResourcesResponse.setPhysicalConnectionResources(_ctx.stringValue("InnerVpcCountPhysicalConnectionResourcesResponse.PhysicalConnectionResources"));
	 
	 	return innerVpcCountPhysicalConnectionResourcesResponse;
	}
}
