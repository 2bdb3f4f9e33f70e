/*
 * Response bean with a request id and a Long completedCount, each null until set. getInstance
 * fills it through InnerVpcCompleteVpcTunnelIdResponseUnmarshaller, using this object and the
 * UnmarshallerContext.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCompleteVpcTunnelIdResponseUnmarshaller;

public class InnerVpcCompleteVpcTunnelIdResponse extends AcsResponse {

	private String requestId;
	/**
	 * This count is a Long, whereas the route-entry response in this package holds its
	 * completedCount as an Integer. Copying a value between the two needs an explicit conversion.
	 */
	private Long completedCount;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Long getCompletedCount() {
		return completedCount;
	}

	public void setCompletedCount(Long completedCount) {
		this.completedCount = completedCount;
	}

	@Override
	public InnerVpcCompleteVpcTunnelIdResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCompleteVpcTunnelIdResponseUnmarshaller.unmarshall(this, context);
	}

}
