/*
 * Holds the answer to one send-ubsms call: a request id, an HTTP status code, a code, a success
 * flag and a message.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcSendUbsmsResponseUnmarshaller;

public class InnerVpcSendUbsmsResponse extends AcsResponse {

	private String requestId;
	/**
	 * Held as an Integer here, while some sibling responses hold it as a String; it is null until
	 * set, so unboxing it can throw.
	 */
	private Integer httpStatusCode;
	private String code;
	private Boolean success;
	private String message;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(Integer httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public InnerVpcSendUbsmsResponse getInstance(UnmarshallerContext context) {
		// Passes this object and the context to the matching unmarshaller and returns its result.
		return InnerVpcSendUbsmsResponseUnmarshaller.unmarshall(this, context);
	}

}
