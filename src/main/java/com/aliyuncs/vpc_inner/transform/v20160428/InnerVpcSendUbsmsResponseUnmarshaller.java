/*
 * Fills a caller-supplied InnerVpcSendUbsmsResponse from an unmarshaller context, reading five
 * fields by keys made of the response name, a dot and the field name, and returns that same
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcSendUbsmsResponse;

public class InnerVpcSendUbsmsResponseUnmarshaller {

	public static InnerVpcSendUbsmsResponse unmarshall(InnerVpcSendUbsmsResponse innerVpcSendUbsmsResponse, UnmarshallerContext _ctx) {
		
		innerVpcSendUbsmsResponse.setRequestId(_ctx.stringValue("InnerVpcSendUbsmsResponse.RequestId"));
		// Read with integerValue, so the status code arrives as a number here rather than as text.
		innerVpcSendUbsmsResponse.setHttpStatusCode(_ctx.integerValue("InnerVpcSendUbsmsResponse.HttpStatusCode"));
		// The code, success and message keys use lowercase field names, unlike the two keys above.
		innerVpcSendUbsmsResponse.setCode(_ctx.stringValue("InnerVpcSendUbsmsResponse.code"));
		innerVpcSendUbsmsResponse.setSuccess(_ctx.booleanValue("InnerVpcSendUbsmsResponse.success"));
		innerVpcSendUbsmsResponse.setMessage(_ctx.stringValue("InnerVpcSendUbsmsResponse.message"));
	 
	 	return innerVpcSendUbsmsResponse;
	}
}
