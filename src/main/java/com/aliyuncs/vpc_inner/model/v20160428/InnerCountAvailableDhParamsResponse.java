/*
 * Holds a request identifier and one count. getInstance passes this object and the parsing context
 * to InnerCountAvailableDhParamsResponseUnmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerCountAvailableDhParamsResponseUnmarshaller;

public class InnerCountAvailableDhParamsResponse extends AcsResponse {

	private String requestId;
	/**
	 * An Integer that may be null, so a caller doing int n = getAvailableCount() gets
	 * NullPointerException in that case.
	 */
	private Integer availableCount;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getAvailableCount() {
		return availableCount;
	}

	public void setAvailableCount(Integer availableCount) {
		this.availableCount = availableCount;
	}

	@Override
	public InnerCountAvailableDhParamsResponse getInstance(UnmarshallerContext context) {
		return InnerCountAvailableDhParamsResponseUnmarshaller.unmarshall(this, context);
	}

}
