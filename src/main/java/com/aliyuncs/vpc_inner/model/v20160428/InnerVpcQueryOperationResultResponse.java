/*
 * Holds an operation result reply as six strings: request id, code, message, operation, result and
 * status. No nesting is involved, and getInstance passes the object to the unmarshaller for
 * filling.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryOperationResultResponseUnmarshaller;

public class InnerVpcQueryOperationResultResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String operation;
	/**
	 * result and status are separate Strings. Nothing here derives one from the other or limits
	 * their values, so callers compare them as text, for example with "x".equals(getStatus()),
	 * which tolerates null.
	 */
	private String result;
	private String status;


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

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the unmarshaller's result for this object and context.
	 */
	@Override
	public InnerVpcQueryOperationResultResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryOperationResultResponseUnmarshaller.unmarshall(this, context);
	}

}
