/*
 * Fills a delete-vrouter-entry response from an UnmarshallerContext by reading request id, success
 * flag, HTTP status code and message under keys prefixed with the response name, then returns the
 * object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteVRouterEntryResponse;

public class InnerVpcDeleteVRouterEntryResponseUnmarshaller {

	public static InnerVpcDeleteVRouterEntryResponse unmarshall(InnerVpcDeleteVRouterEntryResponse innerVpcDeleteVRouterEntryResponse, UnmarshallerContext context) {
		
		innerVpcDeleteVRouterEntryResponse.setRequestId(context.stringValue("InnerVpcDeleteVRouterEntryResponse.RequestId"));
		// Success is read with booleanValue, while HttpStatusCode is read as a string, not a
		// number.
		innerVpcDeleteVRouterEntryResponse.setSuccess(context.booleanValue("InnerVpcDeleteVRouterEntryResponse.Success"));
		innerVpcDeleteVRouterEntryResponse.setHttpStatusCode(context.stringValue("InnerVpcDeleteVRouterEntryResponse.HttpStatusCode"));
		innerVpcDeleteVRouterEntryResponse.setMessage(context.stringValue("InnerVpcDeleteVRouterEntryResponse.Message"));
	 
	 	return innerVpcDeleteVRouterEntryResponse;
	}
}
