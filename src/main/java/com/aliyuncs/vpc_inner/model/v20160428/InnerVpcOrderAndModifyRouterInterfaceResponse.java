/*
 * Five fields hold one response: request id, Boolean success, an HTTP status code kept as a
 * string, a message and an order result string. Each reads null until set, and getInstance hands
 * this object and the context to the matching unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcOrderAndModifyRouterInterfaceResponseUnmarshaller;

public class InnerVpcOrderAndModifyRouterInterfaceResponse extends AcsResponse {

	private String requestId;
	/**
	 * A never-set flag is null, and unboxing it throws NullPointerException;
	 * Boolean.TRUE.equals(getSuccess()) gives false for that case.
	 */
	private Boolean success;
	private String httpStatusCode;
	private String message;
	/**
	 * Nothing in this class parses or checks this string; it is stored and returned exactly as
	 * set.
	 */
	private String createOrderResult;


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

	public String getCreateOrderResult() {
		return createOrderResult;
	}

	public void setCreateOrderResult(String createOrderResult) {
		this.createOrderResult = createOrderResult;
	}

	@Override
	public InnerVpcOrderAndModifyRouterInterfaceResponse getInstance(UnmarshallerContext context) {
		return InnerVpcOrderAndModifyRouterInterfaceResponseUnmarshaller.unmarshall(this, context);
	}

}
