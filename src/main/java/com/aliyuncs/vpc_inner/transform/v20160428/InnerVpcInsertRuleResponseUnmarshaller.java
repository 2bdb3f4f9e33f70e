/*
 * Reads the request id and a nested rule result from the context into the supplied response and
 * returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcInsertRuleResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcInsertRuleResponse.Rule;

public class InnerVpcInsertRuleResponseUnmarshaller {

	public static InnerVpcInsertRuleResponse unmarshall(InnerVpcInsertRuleResponse innerVpcInsertRuleResponse, UnmarshallerContext context) {
		innerVpcInsertRuleResponse.setRequestId(context.stringValue("InnerVpcInsertRuleResponse.RequestId"));

		// A Rule is always created and attached, holding only its Result read as a long.
		Rule rule = new Rule();
		rule.setResult(context.longValue("InnerVpcInsertRuleResponse.Rule.Result"));

		innerVpcInsertRuleResponse.setRule(rule);
	 
	 	return innerVpcInsertRuleResponse;
	}
}
