/*
 * Maps the outcome of rejecting a physical connection into its response object. It reads the
 * request ID, a boolean success flag, the HTTP status code as text and a message, each from a key
 * prefixed with the response name.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRejectPhysicalConnectionResponse;

public class InnerVpcRejectPhysicalConnectionResponseUnmarshaller {

	/**
	 * Returns the argument itself after filling it; no new response object is created.
	 */
	public static InnerVpcRejectPhysicalConnectionResponse unmarshall(InnerVpcRejectPhysicalConnectionResponse innerVpcRejectPhysicalConnectionResponse, UnmarshallerContext context) {
		innerVpcRejectPhysicalConnectionResponse.setRequestId(context.stringValue("InnerVpcRejectPhysicalConnectionResponse.RequestId"));
		innerVpcRejectPhysicalConnectionResponse.setSuccess(context.booleanValue("InnerVpcRejectPhysicalConnectionResponse.Success"));
		innerVpcRejectPhysicalConnectionResponse.setHttpStatusCode(context.stringValue("InnerVpcRejectPhysicalConnectionResponse.HttpStatusCode"));
		innerVpcRejectPhysicalConnectionResponse.setMessage(context.stringValue("InnerVpcRejectPhysicalConnectionResponse.Message"));
	 	return innerVpcRejectPhysicalConnectionResponse;
	}
}
