/*
 * Fills a Br rate-limit-group creation response with only its request id, read as a string by a
 * dotted key under the response's root name, and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateBrRateLimitGroupResponse;

public class InnerVpcCreateBrRateLimitGroupResponseUnmarshaller {

	public static InnerVpcCreateBrRateLimitGroupResponse unmarshall(InnerVpcCreateBrRateLimitGroupResponse innerVpcCreateBrRateLimitGroupResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateBrRateLimitGroupResponse.setRequestId(_ctx.stringValue("InnerVpcCreateBrRateLimitGroupResponse.RequestId"));
	 
	 	return innerVpcCreateBrRateLimitGroupResponse;
	}
}
