/*
 * Fills a can-modify-instance-VPC-id reply with RequestId, Code, Message, desc and Success, read
 * from keys rooted at "InnerVpcCanModifyInstanceVpcIdResponse", then returns the same object it
 * was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCanModifyInstanceVpcIdResponse;

public class InnerVpcCanModifyInstanceVpcIdResponseUnmarshaller {

	public static InnerVpcCanModifyInstanceVpcIdResponse unmarshall(InnerVpcCanModifyInstanceVpcIdResponse innerVpcCanModifyInstanceVpcIdResponse, UnmarshallerContext context) {
		
		innerVpcCanModifyInstanceVpcIdResponse.setRequestId(context.stringValue("InnerVpcCanModifyInstanceVpcIdResponse.RequestId"));
		innerVpcCanModifyInstanceVpcIdResponse.setCode(context.stringValue("InnerVpcCanModifyInstanceVpcIdResponse.Code"));
		innerVpcCanModifyInstanceVpcIdResponse.setMessage(context.stringValue("InnerVpcCanModifyInstanceVpcIdResponse.Message"));
		// As in the SP call reader, the desc key is lower-case while its setter is setDesc.
		innerVpcCanModifyInstanceVpcIdResponse.setDesc(context.stringValue("InnerVpcCanModifyInstanceVpcIdResponse.desc"));
		// Success is the only value read through booleanValue; the other four are read as strings.
		innerVpcCanModifyInstanceVpcIdResponse.setSuccess(context.booleanValue("InnerVpcCanModifyInstanceVpcIdResponse.Success"));
	 
	 	return innerVpcCanModifyInstanceVpcIdResponse;
	}
}
