/*
 * Fills the given response with its request id, success flag, HTTP status code and message, read
 * from the unmarshaller context by dotted keys, and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyPhysicalConnectionResponse;

public class InnerVpcModifyPhysicalConnectionResponseUnmarshaller {

	public static InnerVpcModifyPhysicalConnectionResponse unmarshall(InnerVpcModifyPhysicalConnectionResponse innerVpcModifyPhysicalConnectionResponse, UnmarshallerContext context) {
		innerVpcModifyPhysicalConnectionResponse.setRequestId(context.stringValue("InnerVpcModifyPhysicalConnectionResponse.RequestId"));
		// Success is the only value read as a boolean; the status code stays a string and is not
		// parsed as a number.
		innerVpcModifyPhysicalConnectionResponse.setSuccess(context.booleanValue("InnerVpcModifyPhysicalConnectionResponse.Success"));
		innerVpcModifyPhysicalConnectionResponse.setHttpStatusCode(context.stringValue("InnerVpcModifyPhysicalConnectionResponse.HttpStatusCode"));
		innerVpcModifyPhysicalConnectionResponse.setMessage(context.stringValue("InnerVpcModifyPhysicalConnectionResponse.Message"));

	 	return innerVpcModifyPhysicalConnectionResponse;
	}
}
