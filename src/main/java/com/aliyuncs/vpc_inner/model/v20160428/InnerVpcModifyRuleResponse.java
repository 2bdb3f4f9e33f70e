/*
 * Wraps a request id and a nested Rule object whose single Boolean field holds the outcome;
 * getInstance hands this object and the context to the matching unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcModifyRuleResponseUnmarshaller;

public class InnerVpcModifyRuleResponse extends AcsResponse {

	private String requestId;
	private Rule rule;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Static nested class, so it can be built without an enclosing response; getRule returns null
	 * until setRule runs, and getRule().getResult() then throws NullPointerException.
	 */
	public static class Rule {

		/**
		 * Unboxing a null result into a boolean throws NullPointerException, so check it first.
		 */
		private Boolean result;

		public Boolean getResult() {
			return this.result;
		}

		public void setResult(Boolean result) {
			this.result = result;
		}
	}

	@Override
	public InnerVpcModifyRuleResponse getInstance(UnmarshallerContext context) {
		return InnerVpcModifyRuleResponseUnmarshaller.unmarshall(this, context);
	}

}
