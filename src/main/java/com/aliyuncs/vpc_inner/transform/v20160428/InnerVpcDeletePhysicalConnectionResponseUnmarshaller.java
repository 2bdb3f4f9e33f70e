/*
 * Fills a delete-physical-connection response from the parsed reply in an UnmarshallerContext. It
 * reads four fields by dotted key paths that begin with the response name and writes each into the
 * caller's object through its setter.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeletePhysicalConnectionResponse;

public class InnerVpcDeletePhysicalConnectionResponseUnmarshaller {

	/**
	 * Changes and returns the same instance it was given, so the argument and the return value
	 * refer to one object; Success is read with booleanValue and the other three fields as
	 * strings.
	 */
	public static InnerVpcDeletePhysicalConnectionResponse unmarshall(InnerVpcDeletePhysicalConnectionResponse innerVpcDeletePhysicalConnectionResponse, UnmarshallerContext context) {
		
		innerVpcDeletePhysicalConnectionResponse.setRequestId(context.stringValue("InnerVpcDeletePhysicalConnectionResponse.RequestId"));
		innerVpcDeletePhysicalConnectionResponse.setSuccess(context.booleanValue("InnerVpcDeletePhysicalConnectionResponse.Success"));
		innerVpcDeletePhysicalConnectionResponse.setHttpStatusCode(context.stringValue("InnerVpcDeletePhysicalConnectionResponse.HttpStatusCode"));
		innerVpcDeletePhysicalConnectionResponse.setMessage(context.stringValue("InnerVpcDeletePhysicalConnectionResponse.Message"));
	 
	 	return innerVpcDeletePhysicalConnectionResponse;
	}
}
