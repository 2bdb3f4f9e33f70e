/*
 * Copies the request id, code and message of a public-IP lock from the context onto the supplied
 * response and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcLockPublicIpResponse;

public class InnerVpcLockPublicIpResponseUnmarshaller {

	public static InnerVpcLockPublicIpResponse unmarshall(InnerVpcLockPublicIpResponse innerVpcLockPublicIpResponse, UnmarshallerContext context) {
		innerVpcLockPublicIpResponse.setRequestId(context.stringValue("InnerVpcLockPublicIpResponse.RequestId"));
		innerVpcLockPublicIpResponse.setCode(context.stringValue("InnerVpcLockPublicIpResponse.Code"));
		innerVpcLockPublicIpResponse.setMessage(context.stringValue("InnerVpcLockPublicIpResponse.Message"));
	 
	 	return innerVpcLockPublicIpResponse;
	}
}
