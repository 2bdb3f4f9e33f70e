/*
 * Copies three top-level string values, the request id, status and router interface id, from the
 * unmarshaller context into the response it is given, and returns that same instance rather than a
 * new one.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRouteInterfaceConnectionResponse;

public class InnerVpcDescribeRouteInterfaceConnectionResponseUnmarshaller {

	public static InnerVpcDescribeRouteInterfaceConnectionResponse unmarshall(InnerVpcDescribeRouteInterfaceConnectionResponse innerVpcDescribeRouteInterfaceConnectionResponse, UnmarshallerContext context) {
		// Each key is the response name, a dot, then the field name; the context resolves it to
		// the value set here.
		innerVpcDescribeRouteInterfaceConnectionResponse.setRequestId(context.stringValue("InnerVpcDescribeRouteInterfaceConnectionResponse.RequestId"));
		innerVpcDescribeRouteInterfaceConnectionResponse.setStatus(context.stringValue("InnerVpcDescribeRouteInterfaceConnectionResponse.Status"));
		innerVpcDescribeRouteInterfaceConnectionResponse.setRouterInterfaceId(context.stringValue("InnerVpcDescribeRouteInterfaceConnectionResponse.RouterInterfaceId"));
	 
	 	return innerVpcDescribeRouteInterfaceConnectionResponse;
	}
}
