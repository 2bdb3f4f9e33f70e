/*
 * Copies the request id, a Success flag, Code, Message and HttpStatusCode from the context onto
 * the given InnerVpcAddCustomerLabelResponse, then returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddCustomerLabelResponse;

public class InnerVpcAddCustomerLabelResponseUnmarshaller {

	public static InnerVpcAddCustomerLabelResponse unmarshall(InnerVpcAddCustomerLabelResponse innerVpcAddCustomerLabelResponse, UnmarshallerContext context) {
		
		innerVpcAddCustomerLabelResponse.setRequestId(context.stringValue("InnerVpcAddCustomerLabelResponse.RequestId"));
		// Success is read with booleanValue and HttpStatusCode with integerValue. Code and Message
		// stay strings.
		innerVpcAddCustomerLabelResponse.setSuccess(context.booleanValue("InnerVpcAddCustomerLabelResponse.Success"));
		innerVpcAddCustomerLabelResponse.setCode(context.stringValue("InnerVpcAddCustomerLabelResponse.Code"));
		innerVpcAddCustomerLabelResponse.setMessage(context.stringValue("InnerVpcAddCustomerLabelResponse.Message"));
		innerVpcAddCustomerLabelResponse.setHttpStatusCode(context.integerValue("InnerVpcAddCustomerLabelResponse.HttpStatusCode"));

	 
		return innerVpcAddCustomerLabelResponse;
	}
}
