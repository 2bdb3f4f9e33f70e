/*
 * Holds the outcome of the InsertRuleConfig call as Strings: request id, code, message, desc, the
 * new rule's id and a success value. Each field is null until set. getInstance sends this object
 * and the context through the matching unmarshaller and returns what it yields.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcInsertRuleConfigResponseUnmarshaller;

public class InnerVpcInsertRuleConfigResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * desc and message are separate fields; nothing in the class derives one from the other.
	 */
	private String desc;
	private String ruleId;
	/**
	 * success is a String, so test it by text comparison rather than unboxing.
	 */
	private String success;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	@Override
	public InnerVpcInsertRuleConfigResponse getInstance(UnmarshallerContext context) {
		return InnerVpcInsertRuleConfigResponseUnmarshaller.unmarshall(this, context);
	}

}
