/*
 * Reads one string, RequestId, from the key
 * InnerVpcDeactiveClassicLinkRouteSpreadResponse.RequestId and stores it on the caller's response
 * object. It then returns that object, leaving every other field as it was.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeactiveClassicLinkRouteSpreadResponse;

public class InnerVpcDeactiveClassicLinkRouteSpreadResponseUnmarshaller {

	public static InnerVpcDeactiveClassicLinkRouteSpreadResponse unmarshall(InnerVpcDeactiveClassicLinkRouteSpreadResponse innerVpcDeactiveClassicLinkRouteSpreadResponse, UnmarshallerContext context) {
		innerVpcDeactiveClassicLinkRouteSpreadResponse.setRequestId(context.stringValue("InnerVpcDeactiveClassicLinkRouteSpreadResponse.RequestId"));
	 	return innerVpcDeactiveClassicLinkRouteSpreadResponse;
	}
}
