/*
 * Response bean with String properties for the request id, code and message, plus an Integer
 * completedCount. getInstance passes this object and the UnmarshallerContext to
 * InnerVpcCompleteRouteEntryInstanceIdResponseUnmarshaller and returns what it returns.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCompleteRouteEntryInstanceIdResponseUnmarshaller;

public class InnerVpcCompleteRouteEntryInstanceIdResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * completedCount is a boxed Integer, so it can be null. Assigning getCompletedCount() to an
	 * int while it is unset throws NullPointerException.
	 */
	private Integer completedCount;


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

	public Integer getCompletedCount() {
		return completedCount;
	}

	public void setCompletedCount(Integer completedCount) {
		this.completedCount = completedCount;
	}

	@Override
	public InnerVpcCompleteRouteEntryInstanceIdResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCompleteRouteEntryInstanceIdResponseUnmarshaller.unmarshall(this, context);
	}

}
