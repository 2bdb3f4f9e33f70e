/*
 * Carries the result of an InnerVpcAddCustomerLabel call: a request id, a success flag, a code and
 * message pair, and an HTTP status code, each stored as given.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcAddCustomerLabelResponseUnmarshaller;

public class InnerVpcAddCustomerLabelResponse extends AcsResponse {

	private String requestId;
	/**
	 * A boxed Boolean with three states: true, false, or null when never set, so test it with
	 * Boolean.TRUE.equals rather than unboxing it.
	 */
	private Boolean success;
	private String code;
	private String message;
	/**
	 * Held as an Integer here, so a missing status is null and not zero.
	 */
	private Integer httpStatusCode;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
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

	public Integer getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(Integer httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	/**
	 * Delegates to the matching unmarshaller with this object and returns its result.
	 */
	@Override
	public InnerVpcAddCustomerLabelResponse getInstance(UnmarshallerContext context) {
		return InnerVpcAddCustomerLabelResponseUnmarshaller.unmarshall(this, context);
	}

}
