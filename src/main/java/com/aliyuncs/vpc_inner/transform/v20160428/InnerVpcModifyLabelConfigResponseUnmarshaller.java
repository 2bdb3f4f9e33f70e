/*
 * Copies the request id, code, message and success fields from the context into the given response
 * object and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyLabelConfigResponse;

public class InnerVpcModifyLabelConfigResponseUnmarshaller {

	public static InnerVpcModifyLabelConfigResponse unmarshall(InnerVpcModifyLabelConfigResponse innerVpcModifyLabelConfigResponse, UnmarshallerContext context) {
		innerVpcModifyLabelConfigResponse.setRequestId(context.stringValue("InnerVpcModifyLabelConfigResponse.RequestId"));
		innerVpcModifyLabelConfigResponse.setCode(context.stringValue("InnerVpcModifyLabelConfigResponse.Code"));
		innerVpcModifyLabelConfigResponse.setMessage(context.stringValue("InnerVpcModifyLabelConfigResponse.Message"));
		// Success is read with stringValue here, so this model's setter takes the flag as text,
		// not as a boolean.
		innerVpcModifyLabelConfigResponse.setSuccess(context.stringValue("InnerVpcModifyLabelConfigResponse.Success"));

	 	return innerVpcModifyLabelConfigResponse;
	}
}
