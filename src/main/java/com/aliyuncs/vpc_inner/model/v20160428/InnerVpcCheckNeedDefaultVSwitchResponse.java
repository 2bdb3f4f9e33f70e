/*
 * Carries a request id and an isNeed flag for the default VSwitch need check; getInstance passes
 * this object and the UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCheckNeedDefaultVSwitchResponseUnmarshaller;

public class InnerVpcCheckNeedDefaultVSwitchResponse extends AcsResponse {

	private String requestId;
	private Boolean isNeed;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Returns a Boolean that is null until set; unboxing null throws NullPointerException.
	 */
	public Boolean getIsNeed() {
		return isNeed;
	}

	public void setIsNeed(Boolean isNeed) {
		this.isNeed = isNeed;
	}

	@Override
	public InnerVpcCheckNeedDefaultVSwitchResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCheckNeedDefaultVSwitchResponseUnmarshaller.unmarshall(this, context);
	}

}
