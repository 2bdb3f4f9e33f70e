/*
 * Sets the request id on the caller's response object from the unmarshaller context and returns
 * that object, touching no other field of the model.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyBrRateLimitGroupResponse;

public class InnerVpcModifyBrRateLimitGroupResponseUnmarshaller {

	public static InnerVpcModifyBrRateLimitGroupResponse unmarshall(InnerVpcModifyBrRateLimitGroupResponse innerVpcModifyBrRateLimitGroupResponse, UnmarshallerContext context) {
		innerVpcModifyBrRateLimitGroupResponse.setRequestId(context.stringValue("InnerVpcModifyBrRateLimitGroupResponse.RequestId"));

	 	return innerVpcModifyBrRateLimitGroupResponse;
	}
}
