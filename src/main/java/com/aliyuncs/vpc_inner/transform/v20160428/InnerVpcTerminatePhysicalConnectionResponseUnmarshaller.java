/*
 * Populates a caller-supplied InnerVpcTerminatePhysicalConnectionResponse from the unmarshaller
 * context with its request id, success flag, HTTP status code and message, and returns that same
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcTerminatePhysicalConnectionResponse;

public class InnerVpcTerminatePhysicalConnectionResponseUnmarshaller {

	public static InnerVpcTerminatePhysicalConnectionResponse unmarshall(InnerVpcTerminatePhysicalConnectionResponse innerVpcTerminatePhysicalConnectionResponse, UnmarshallerContext _ctx) {
		
		innerVpcTerminatePhysicalConnectionResponse.setRequestId(_ctx.stringValue("InnerVpcTerminatePhysicalConnectionResponse.RequestId"));
		// Success is read through booleanValue, so it is converted rather than kept as text.
		innerVpcTerminatePhysicalConnectionResponse.setSuccess(_ctx.booleanValue("InnerVpcTerminatePhysicalConnectionResponse.Success"));
		// HttpStatusCode comes through stringValue, so it stays as text rather than becoming a
		// number.
		innerVpcTerminatePhysicalConnectionResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcTerminatePhysicalConnectionResponse.HttpStatusCode"));
		innerVpcTerminatePhysicalConnectionResponse.setMessage(_ctx.stringValue("InnerVpcTerminatePhysicalConnectionResponse.Message"));
	 
	 	return innerVpcTerminatePhysicalConnectionResponse;
	}
}
