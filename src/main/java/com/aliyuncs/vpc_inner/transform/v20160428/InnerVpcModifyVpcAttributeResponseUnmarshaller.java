/*
 * Copies four string fields, the request ID, code, message and AsynToken, from the unmarshaller
 * context onto the response it is handed, and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyVpcAttributeResponse;

public class InnerVpcModifyVpcAttributeResponseUnmarshaller {

	public static InnerVpcModifyVpcAttributeResponse unmarshall(InnerVpcModifyVpcAttributeResponse innerVpcModifyVpcAttributeResponse, UnmarshallerContext _ctx) {
		
		innerVpcModifyVpcAttributeResponse.setRequestId(_ctx.stringValue("InnerVpcModifyVpcAttributeResponse.RequestId"));
		// Code is read as a string, and this response has no separate success flag.
		innerVpcModifyVpcAttributeResponse.setCode(_ctx.stringValue("InnerVpcModifyVpcAttributeResponse.Code"));
		innerVpcModifyVpcAttributeResponse.setMessage(_ctx.stringValue("InnerVpcModifyVpcAttributeResponse.Message"));
		innerVpcModifyVpcAttributeResponse.setAsynToken(_ctx.stringValue("InnerVpcModifyVpcAttributeResponse.AsynToken"));
	 
	 return innerVpcModifyVpcAttributeResponse;
	}
}
