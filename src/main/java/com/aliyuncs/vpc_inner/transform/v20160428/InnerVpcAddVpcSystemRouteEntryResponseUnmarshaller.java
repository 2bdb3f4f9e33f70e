/*
 * Sets only RequestId, read as a string from the context path under the response name, on the
 * system-route-entry response passed in, then returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddVpcSystemRouteEntryResponse;

public class InnerVpcAddVpcSystemRouteEntryResponseUnmarshaller {

	public static InnerVpcAddVpcSystemRouteEntryResponse unmarshall(InnerVpcAddVpcSystemRouteEntryResponse innerVpcAddVpcSystemRouteEntryResponse, UnmarshallerContext context) {
		
		innerVpcAddVpcSystemRouteEntryResponse.setRequestId(context.stringValue("InnerVpcAddVpcSystemRouteEntryResponse.RequestId"));

	 	return innerVpcAddVpcSystemRouteEntryResponse;
	}
}
