/*
 * Copies the outcome of a rule-config insert from an UnmarshallerContext onto the given response,
 * including the new RuleId, and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcInsertRuleConfigResponse;

public class InnerVpcInsertRuleConfigResponseUnmarshaller {

	public static InnerVpcInsertRuleConfigResponse unmarshall(InnerVpcInsertRuleConfigResponse innerVpcInsertRuleConfigResponse, UnmarshallerContext context) {
		innerVpcInsertRuleConfigResponse.setRequestId(context.stringValue("InnerVpcInsertRuleConfigResponse.RequestId"));
		innerVpcInsertRuleConfigResponse.setCode(context.stringValue("InnerVpcInsertRuleConfigResponse.Code"));
		innerVpcInsertRuleConfigResponse.setMessage(context.stringValue("InnerVpcInsertRuleConfigResponse.Message"));
		innerVpcInsertRuleConfigResponse.setDesc(context.stringValue("InnerVpcInsertRuleConfigResponse.Desc"));
		innerVpcInsertRuleConfigResponse.setRuleId(context.stringValue("InnerVpcInsertRuleConfigResponse.RuleId"));
		// Success is taken as a string here, matching how the sibling label-config reader handles
		// it, so no boolean conversion happens.
		innerVpcInsertRuleConfigResponse.setSuccess(context.stringValue("InnerVpcInsertRuleConfigResponse.Success"));
	 
	 	return innerVpcInsertRuleConfigResponse;
	}
}
