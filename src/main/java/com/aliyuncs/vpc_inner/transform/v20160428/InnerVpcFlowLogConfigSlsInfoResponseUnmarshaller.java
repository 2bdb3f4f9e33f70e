/*
 * Fills a response with flow-log log-service settings read from flattened keys in an
 * UnmarshallerContext. It copies a status group and then the endpoint, source and target log
 * project and store names, and returns the same instance it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFlowLogConfigSlsInfoResponse;

public class InnerVpcFlowLogConfigSlsInfoResponseUnmarshaller {

	public static InnerVpcFlowLogConfigSlsInfoResponse unmarshall(InnerVpcFlowLogConfigSlsInfoResponse innerVpcFlowLogConfigSlsInfoResponse, UnmarshallerContext context) {
		innerVpcFlowLogConfigSlsInfoResponse.setRequestId(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.RequestId"));
		// The keys for code, success and message use lower-case field names while every other key
		// is capitalized. Each key must match the spelling under which the context stores the
		// payload. Success is the only field read as a boolean.
		innerVpcFlowLogConfigSlsInfoResponse.setCode(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.code"));
		innerVpcFlowLogConfigSlsInfoResponse.setSuccess(context.booleanValue("InnerVpcFlowLogConfigSlsInfoResponse.success"));
		innerVpcFlowLogConfigSlsInfoResponse.setMessage(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.message"));
		innerVpcFlowLogConfigSlsInfoResponse.setEndpoint(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.Endpoint"));
		innerVpcFlowLogConfigSlsInfoResponse.setSourceLogProject(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.SourceLogProject"));
		innerVpcFlowLogConfigSlsInfoResponse.setSourceLogStore(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.SourceLogStore"));
		innerVpcFlowLogConfigSlsInfoResponse.setTargetLogProject(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.TargetLogProject"));
		innerVpcFlowLogConfigSlsInfoResponse.setTargetLogStore(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.TargetLogStore"));
		innerVpcFlowLogConfigSlsInfoResponse.setEndpointAvs(context.stringValue("InnerVpcFlowLogConfigSlsInfoResponse.EndpointAvs"));
	 
	 	return innerVpcFlowLogConfigSlsInfoResponse;
	}
}
