/*
 * Reads the request id from an UnmarshallerContext into a delete-vpc-system-route-entry response,
 * using a key prefixed with the response name, and hands back the very object the caller supplied.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteVpcSystemRouteEntryResponse;

public class InnerVpcDeleteVpcSystemRouteEntryResponseUnmarshaller {

	public static InnerVpcDeleteVpcSystemRouteEntryResponse unmarshall(InnerVpcDeleteVpcSystemRouteEntryResponse innerVpcDeleteVpcSystemRouteEntryResponse, UnmarshallerContext context) {
		
		innerVpcDeleteVpcSystemRouteEntryResponse.setRequestId(context.stringValue("InnerVpcDeleteVpcSystemRouteEntryResponse.RequestId"));
	 
	 	return innerVpcDeleteVpcSystemRouteEntryResponse;
	}
}
