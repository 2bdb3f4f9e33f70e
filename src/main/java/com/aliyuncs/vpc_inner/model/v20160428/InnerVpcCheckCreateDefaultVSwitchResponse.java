/*
 * Carries a request id and a Boolean check result for creating a default VSwitch; getInstance
 * passes this object and the UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCheckCreateDefaultVSwitchResponseUnmarshaller;

public class InnerVpcCheckCreateDefaultVSwitchResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed, so null stands for not set and unboxing it throws NullPointerException.
	 */
	private Boolean checkResult;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(Boolean checkResult) {
		this.checkResult = checkResult;
	}

	@Override
	public InnerVpcCheckCreateDefaultVSwitchResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCheckCreateDefaultVSwitchResponseUnmarshaller.unmarshall(this, context);
	}

}
