/*
 * Sets only the request ID on the response for revoking an app's access to a VPC instance, reading
 * it from the context, and returns the instance passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRevokeVpcInstanceAccessFromAppResponse;

public class InnerVpcRevokeVpcInstanceAccessFromAppResponseUnmarshaller {

	public static InnerVpcRevokeVpcInstanceAccessFromAppResponse unmarshall(InnerVpcRevokeVpcInstanceAccessFromAppResponse innerVpcRevokeVpcInstanceAccessFromAppResponse, UnmarshallerContext context) {
		innerVpcRevokeVpcInstanceAccessFromAppResponse.setRequestId(context.stringValue("InnerVpcRevokeVpcInstanceAccessFromAppResponse.RequestId"));
	 	return innerVpcRevokeVpcInstanceAccessFromAppResponse;
	}
}
