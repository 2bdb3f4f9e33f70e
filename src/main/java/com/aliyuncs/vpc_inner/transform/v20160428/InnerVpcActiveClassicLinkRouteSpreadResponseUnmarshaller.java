/*
 * Sets just the request id on the supplied InnerVpcActiveClassicLinkRouteSpreadResponse, read from
 * its response-named path in the context, and returns the same instance it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcActiveClassicLinkRouteSpreadResponse;

public class InnerVpcActiveClassicLinkRouteSpreadResponseUnmarshaller {

	public static InnerVpcActiveClassicLinkRouteSpreadResponse unmarshall(InnerVpcActiveClassicLinkRouteSpreadResponse innerVpcActiveClassicLinkRouteSpreadResponse, UnmarshallerContext context) {
		
		innerVpcActiveClassicLinkRouteSpreadResponse.setRequestId(context.stringValue("InnerVpcActiveClassicLinkRouteSpreadResponse.RequestId"));
	 
		return innerVpcActiveClassicLinkRouteSpreadResponse;
	}
}
