/*
 * Reads request id, code and message as strings from the unmarshaller context into the given
 * InnerVpcUnLockPublicIpResponse, then returns that object; no success flag or status code is
 * read.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcUnLockPublicIpResponse;

public class InnerVpcUnLockPublicIpResponseUnmarshaller {

	public static InnerVpcUnLockPublicIpResponse unmarshall(InnerVpcUnLockPublicIpResponse innerVpcUnLockPublicIpResponse, UnmarshallerContext _ctx) {
		
		innerVpcUnLockPublicIpResponse.setRequestId(_ctx.stringValue("InnerVpcUnLockPublicIpResponse.RequestId"));
		// Code uses a capitalised key, matching RequestId and Message.
		innerVpcUnLockPublicIpResponse.setCode(_ctx.stringValue("InnerVpcUnLockPublicIpResponse.Code"));
		innerVpcUnLockPublicIpResponse.setMessage(_ctx.stringValue("InnerVpcUnLockPublicIpResponse.Message"));
	 
	 	return innerVpcUnLockPublicIpResponse;
	}
}
