/*
 * Copies the request ID and one nested boolean result from the unmarshaller context onto the
 * response passed in, and returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyRuleResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyRuleResponse.Rule;

public class InnerVpcModifyRuleResponseUnmarshaller {

	public static InnerVpcModifyRuleResponse unmarshall(InnerVpcModifyRuleResponse innerVpcModifyRuleResponse, UnmarshallerContext _ctx) {
		
		innerVpcModifyRuleResponse.setRequestId(_ctx.stringValue("InnerVpcModifyRuleResponse.RequestId"));

		// A new Rule is built on each call, and the key for its value nests under the Rule
		// segment.
		Rule rule = new Rule();
		rule.setResult(_ctx.booleanValue("InnerVpcModifyRuleResponse.Rule.Result"));
		innerVpcModifyRuleResponse.setRule(rule);
	
	 return innerVpcModifyRuleResponse;
	}
}
