/*
 * Carries a request id and an isNeed flag for the default VPC need check; getInstance passes this
 * object and the UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCheckNeedDefaultVpcResponseUnmarshaller;

public class InnerVpcCheckNeedDefaultVpcResponse extends AcsResponse {

	private String requestId;
	/**
	 * Null until set, so check it before using it as a boolean.
	 */
	private Boolean isNeed;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getIsNeed() {
		return isNeed;
	}

	public void setIsNeed(Boolean isNeed) {
		this.isNeed = isNeed;
	}

	@Override
	public InnerVpcCheckNeedDefaultVpcResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCheckNeedDefaultVpcResponseUnmarshaller.unmarshall(this, context);
	}

}
