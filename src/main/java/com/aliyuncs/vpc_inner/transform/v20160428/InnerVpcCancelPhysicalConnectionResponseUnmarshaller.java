/*
 * Reads RequestId, Success, HttpStatusCode and Message for a cancel-physical-connection reply from
 * the context into the given response, and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCancelPhysicalConnectionResponse;

public class InnerVpcCancelPhysicalConnectionResponseUnmarshaller {

	public static InnerVpcCancelPhysicalConnectionResponse unmarshall(InnerVpcCancelPhysicalConnectionResponse innerVpcCancelPhysicalConnectionResponse, UnmarshallerContext context) {
		
		innerVpcCancelPhysicalConnectionResponse.setRequestId(context.stringValue("InnerVpcCancelPhysicalConnectionResponse.RequestId"));
		innerVpcCancelPhysicalConnectionResponse.setSuccess(context.booleanValue("InnerVpcCancelPhysicalConnectionResponse.Success"));
		// HttpStatusCode is read with stringValue, not integerValue, so the response holds the
		// status as text.
		innerVpcCancelPhysicalConnectionResponse.setHttpStatusCode(context.stringValue("InnerVpcCancelPhysicalConnectionResponse.HttpStatusCode"));
		innerVpcCancelPhysicalConnectionResponse.setMessage(context.stringValue("InnerVpcCancelPhysicalConnectionResponse.Message"));
	 
	 	return innerVpcCancelPhysicalConnectionResponse;
	}
}
