/*
 * Stores the request identifier from the reply on the caller's BR rate-limit-group delete response
 * and returns the same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteBrRateLimitGroupResponse;

public class InnerVpcDeleteBrRateLimitGroupResponseUnmarshaller {

	public static InnerVpcDeleteBrRateLimitGroupResponse unmarshall(InnerVpcDeleteBrRateLimitGroupResponse innerVpcDeleteBrRateLimitGroupResponse, UnmarshallerContext _ctx) {
		
		// The key prefix must match the response class name, or the lookup reads a different
		// entry.
		innerVpcDeleteBrRateLimitGroupResponse.setRequestId(_ctx.stringValue("InnerVpcDeleteBrRateLimitGroupResponse.RequestId"));

	 	return innerVpcDeleteBrRateLimitGroupResponse;
	}
}
