/*
 * Response bean with five properties: one Boolean flag and four Strings, all null until set.
 * getInstance fills it through InnerVpcCreateAccessPointResponseUnmarshaller, passing this object
 * and the UnmarshallerContext, and returns that call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateAccessPointResponseUnmarshaller;

public class InnerVpcCreateAccessPointResponse extends AcsResponse {

	private String requestId;
	/**
	 * success is a Boolean, so it has three states. if (getSuccess()) throws NullPointerException
	 * when the value is unset, while Boolean.TRUE.equals(getSuccess()) returns false.
	 */
	private Boolean success;
	/**
	 * httpStatusCode is text, so comparing it with a number needs a parse first.
	 */
	private String httpStatusCode;
	private String message;
	private String accessPoint;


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

	public String getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(String httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAccessPoint() {
		return accessPoint;
	}

	public void setAccessPoint(String accessPoint) {
		this.accessPoint = accessPoint;
	}

	@Override
	public InnerVpcCreateAccessPointResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateAccessPointResponseUnmarshaller.unmarshall(this, context);
	}

}
