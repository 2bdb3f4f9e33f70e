/*
 * Copies one value, the request id, from the UnmarshallerContext into a delete-route-entry
 * response under its prefixed key, returning the object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteRouteEntryResponse;

public class InnerVpcDeleteRouteEntryResponseUnmarshaller {

	public static InnerVpcDeleteRouteEntryResponse unmarshall(InnerVpcDeleteRouteEntryResponse innerVpcDeleteRouteEntryResponse, UnmarshallerContext context) {
		
		innerVpcDeleteRouteEntryResponse.setRequestId(context.stringValue("InnerVpcDeleteRouteEntryResponse.RequestId"));
	 
	 	return innerVpcDeleteRouteEntryResponse;
	}
}
