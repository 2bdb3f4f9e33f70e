/*
 * Sets the request ID and an AsynToken string on the given response from values at fixed context
 * keys, and returns the same response object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyVmEcmpNexthopStatusResponse;

public class InnerVpcModifyVmEcmpNexthopStatusResponseUnmarshaller {

	public static InnerVpcModifyVmEcmpNexthopStatusResponse unmarshall(InnerVpcModifyVmEcmpNexthopStatusResponse innerVpcModifyVmEcmpNexthopStatusResponse, UnmarshallerContext _ctx) {
		
		innerVpcModifyVmEcmpNexthopStatusResponse.setRequestId(_ctx.stringValue("InnerVpcModifyVmEcmpNexthopStatusResponse.RequestId"));
		// The key string must match the field's path in the context exactly.
		innerVpcModifyVmEcmpNexthopStatusResponse.setAsynToken(_ctx.stringValue("InnerVpcModifyVmEcmpNexthopStatusResponse.AsynToken"));
	 
	 return innerVpcModifyVmEcmpNexthopStatusResponse;
	}
}
