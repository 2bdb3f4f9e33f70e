/*
 * Holds the answer to one risk-control query: a request id, a text data payload, a code, a message
 * and a success flag.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcRiskControlQueryResponseUnmarshaller;

public class InnerVpcRiskControlQueryResponse extends AcsResponse {

	private String requestId;
	private String data;
	private String code;
	private String message;
	/**
	 * Boxed, so it stays null until set, and unboxing it directly, as in if (getSuccess()), then
	 * throws NullPointerException.
	 */
	private Boolean success;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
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

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	@Override
	public InnerVpcRiskControlQueryResponse getInstance(UnmarshallerContext context) {
		// Passes this object and the context to the matching unmarshaller and returns whatever
		// that returns.
		return InnerVpcRiskControlQueryResponseUnmarshaller.unmarshall(this, context);
	}

}
