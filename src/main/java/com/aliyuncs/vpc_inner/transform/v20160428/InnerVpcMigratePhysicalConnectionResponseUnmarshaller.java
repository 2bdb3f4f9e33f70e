/*
 * Reads the request id, a boolean success flag, an HTTP status code and a message for a
 * physical-connection migration into the given response, then returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcMigratePhysicalConnectionResponse;

public class InnerVpcMigratePhysicalConnectionResponseUnmarshaller {

	public static InnerVpcMigratePhysicalConnectionResponse unmarshall(InnerVpcMigratePhysicalConnectionResponse innerVpcMigratePhysicalConnectionResponse, UnmarshallerContext context) {
		innerVpcMigratePhysicalConnectionResponse.setRequestId(context.stringValue("InnerVpcMigratePhysicalConnectionResponse.RequestId"));
		// HttpStatusCode is read with stringValue, so the response stores it as text and not as a
		// number.
		innerVpcMigratePhysicalConnectionResponse.setSuccess(context.booleanValue("InnerVpcMigratePhysicalConnectionResponse.Success"));
		innerVpcMigratePhysicalConnectionResponse.setHttpStatusCode(context.stringValue("InnerVpcMigratePhysicalConnectionResponse.HttpStatusCode"));
		innerVpcMigratePhysicalConnectionResponse.setMessage(context.stringValue("InnerVpcMigratePhysicalConnectionResponse.Message"));
	 
	 	return innerVpcMigratePhysicalConnectionResponse;
	}
}
