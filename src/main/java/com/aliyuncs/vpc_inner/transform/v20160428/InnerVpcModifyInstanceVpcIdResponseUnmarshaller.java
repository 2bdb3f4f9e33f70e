/*
 * Fills six fields of the caller's response from a parsed context: request id, code, message,
 * description, success flag and async token. It returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyInstanceVpcIdResponse;

public class InnerVpcModifyInstanceVpcIdResponseUnmarshaller {

	public static InnerVpcModifyInstanceVpcIdResponse unmarshall(InnerVpcModifyInstanceVpcIdResponse innerVpcModifyInstanceVpcIdResponse, UnmarshallerContext context) {
		innerVpcModifyInstanceVpcIdResponse.setRequestId(context.stringValue("InnerVpcModifyInstanceVpcIdResponse.RequestId"));
		innerVpcModifyInstanceVpcIdResponse.setCode(context.stringValue("InnerVpcModifyInstanceVpcIdResponse.Code"));
		innerVpcModifyInstanceVpcIdResponse.setMessage(context.stringValue("InnerVpcModifyInstanceVpcIdResponse.Message"));
		// The key uses lowercase desc, while every other field here is capitalised.
		innerVpcModifyInstanceVpcIdResponse.setDesc(context.stringValue("InnerVpcModifyInstanceVpcIdResponse.desc"));
		// Success is the only field here read with booleanValue; the other five are read as
		// strings.
		innerVpcModifyInstanceVpcIdResponse.setSuccess(context.booleanValue("InnerVpcModifyInstanceVpcIdResponse.Success"));
		innerVpcModifyInstanceVpcIdResponse.setAsynToken(context.stringValue("InnerVpcModifyInstanceVpcIdResponse.AsynToken"));

	 	return innerVpcModifyInstanceVpcIdResponse;
	}
}
