/*
 * Fills the four result fields of a physical-connection LOA response (RequestId, Success,
 * HttpStatusCode and Message) from flat paths in the UnmarshallerContext and returns the same
 * object it received.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcApplyPhysicalConnectionLOAResponse;

public class InnerVpcApplyPhysicalConnectionLOAResponseUnmarshaller {

	public static InnerVpcApplyPhysicalConnectionLOAResponse unmarshall(InnerVpcApplyPhysicalConnectionLOAResponse innerVpcApplyPhysicalConnectionLOAResponse, UnmarshallerContext context) {
		
		innerVpcApplyPhysicalConnectionLOAResponse.setRequestId(context.stringValue("InnerVpcApplyPhysicalConnectionLOAResponse.RequestId"));
		// Success uses booleanValue; HttpStatusCode is read as a string, not parsed as a number.
		innerVpcApplyPhysicalConnectionLOAResponse.setSuccess(context.booleanValue("InnerVpcApplyPhysicalConnectionLOAResponse.Success"));
		innerVpcApplyPhysicalConnectionLOAResponse.setHttpStatusCode(context.stringValue("InnerVpcApplyPhysicalConnectionLOAResponse.HttpStatusCode"));
		innerVpcApplyPhysicalConnectionLOAResponse.setMessage(context.stringValue("InnerVpcApplyPhysicalConnectionLOAResponse.Message"));
	 
	 	return innerVpcApplyPhysicalConnectionLOAResponse;
	}
}
