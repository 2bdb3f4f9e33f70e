/*
 * Fills the caller's response with the request id, code, message and success fields from the
 * context, then returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyRuleConfigResponse;

public class InnerVpcModifyRuleConfigResponseUnmarshaller {

	public static InnerVpcModifyRuleConfigResponse unmarshall(InnerVpcModifyRuleConfigResponse innerVpcModifyRuleConfigResponse, UnmarshallerContext context) {
		innerVpcModifyRuleConfigResponse.setRequestId(context.stringValue("InnerVpcModifyRuleConfigResponse.RequestId"));
		innerVpcModifyRuleConfigResponse.setCode(context.stringValue("InnerVpcModifyRuleConfigResponse.Code"));
		innerVpcModifyRuleConfigResponse.setMessage(context.stringValue("InnerVpcModifyRuleConfigResponse.Message"));
		// Success is read through stringValue, so the setter receives text rather than a boolean.
		innerVpcModifyRuleConfigResponse.setSuccess(context.stringValue("InnerVpcModifyRuleConfigResponse.Success"));

	 	return innerVpcModifyRuleConfigResponse;
	}
}
