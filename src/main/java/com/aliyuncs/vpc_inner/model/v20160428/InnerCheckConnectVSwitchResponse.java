/*
 * Holds a request identifier and one boxed Boolean. getInstance passes this object and the parsing
 * context to InnerCheckConnectVSwitchResponseUnmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerCheckConnectVSwitchResponseUnmarshaller;

public class InnerCheckConnectVSwitchResponse extends AcsResponse {

	private String requestId;
	/**
	 * Can be null, so test it with Boolean.TRUE.equals(getIsAllowed()) rather than unboxing it in
	 * a condition.
	 */
	private Boolean isAllowed;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getIsAllowed() {
		return isAllowed;
	}

	public void setIsAllowed(Boolean isAllowed) {
		this.isAllowed = isAllowed;
	}

	@Override
	public InnerCheckConnectVSwitchResponse getInstance(UnmarshallerContext context) {
		return InnerCheckConnectVSwitchResponseUnmarshaller.unmarshall(this, context);
	}

}
