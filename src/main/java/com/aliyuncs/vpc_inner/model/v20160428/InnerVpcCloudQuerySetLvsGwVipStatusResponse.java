/*
 * Response bean with two String properties, requestId and status, both null until a setter or the
 * unmarshalling step stores them. getInstance passes this object and the UnmarshallerContext to
 * InnerVpcCloudQuerySetLvsGwVipStatusResponseUnmarshaller and returns its result. status is kept
 * as an unchecked String.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCloudQuerySetLvsGwVipStatusResponseUnmarshaller;

public class InnerVpcCloudQuerySetLvsGwVipStatusResponse extends AcsResponse {

	private String requestId;
	private String status;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public InnerVpcCloudQuerySetLvsGwVipStatusResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCloudQuerySetLvsGwVipStatusResponseUnmarshaller.unmarshall(this, context);
	}

}
