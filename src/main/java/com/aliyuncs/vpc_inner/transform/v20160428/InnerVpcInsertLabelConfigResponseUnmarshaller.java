/*
 * Writes the request id, code, message and success flag of a label-config insert onto the given
 * response and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcInsertLabelConfigResponse;

public class InnerVpcInsertLabelConfigResponseUnmarshaller {

	public static InnerVpcInsertLabelConfigResponse unmarshall(InnerVpcInsertLabelConfigResponse innerVpcInsertLabelConfigResponse, UnmarshallerContext context) {
		innerVpcInsertLabelConfigResponse.setRequestId(context.stringValue("InnerVpcInsertLabelConfigResponse.RequestId"));
		innerVpcInsertLabelConfigResponse.setCode(context.stringValue("InnerVpcInsertLabelConfigResponse.Code"));
		innerVpcInsertLabelConfigResponse.setMessage(context.stringValue("InnerVpcInsertLabelConfigResponse.Message"));
		// Success is read with stringValue, not booleanValue, so the response keeps it as text and
		// callers must compare strings.
		innerVpcInsertLabelConfigResponse.setSuccess(context.stringValue("InnerVpcInsertLabelConfigResponse.Success"));
	 
	 	return innerVpcInsertLabelConfigResponse;
	}
}
