/*
 * Sets the request id, success flag, HTTP status code and message on the supplied response from
 * the context, then returns that same response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyPhysicalConnectionLOAResponse;

public class InnerVpcModifyPhysicalConnectionLOAResponseUnmarshaller {

	public static InnerVpcModifyPhysicalConnectionLOAResponse unmarshall(InnerVpcModifyPhysicalConnectionLOAResponse innerVpcModifyPhysicalConnectionLOAResponse, UnmarshallerContext context) {
		innerVpcModifyPhysicalConnectionLOAResponse.setRequestId(context.stringValue("InnerVpcModifyPhysicalConnectionLOAResponse.RequestId"));
		// The flag goes through booleanValue, while the status code below is kept as a string, so
		// the setters differ in type.
		innerVpcModifyPhysicalConnectionLOAResponse.setSuccess(context.booleanValue("InnerVpcModifyPhysicalConnectionLOAResponse.Success"));
		innerVpcModifyPhysicalConnectionLOAResponse.setHttpStatusCode(context.stringValue("InnerVpcModifyPhysicalConnectionLOAResponse.HttpStatusCode"));
		innerVpcModifyPhysicalConnectionLOAResponse.setMessage(context.stringValue("InnerVpcModifyPhysicalConnectionLOAResponse.Message"));

	 	return innerVpcModifyPhysicalConnectionLOAResponse;
	}
}
