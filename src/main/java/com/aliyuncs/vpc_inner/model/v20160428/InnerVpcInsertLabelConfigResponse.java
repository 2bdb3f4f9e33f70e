/*
 * Holds the outcome of the InsertLabelConfig call: a request id, code, message and success value,
 * all Strings. Fields stay null until a setter runs. getInstance passes this object and the
 * context to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcInsertLabelConfigResponseUnmarshaller;

public class InnerVpcInsertLabelConfigResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * Typed as String, not Boolean as in some other responses here, so callers compare text and
	 * must not cast it.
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

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	@Override
	public InnerVpcInsertLabelConfigResponse getInstance(UnmarshallerContext context) {
		return InnerVpcInsertLabelConfigResponseUnmarshaller.unmarshall(this, context);
	}

}
