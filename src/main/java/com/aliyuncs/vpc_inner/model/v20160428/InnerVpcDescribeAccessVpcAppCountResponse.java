/*
 * Holds the response to an access VPC app count query: a request ID and two Integer counts,
 * grantRulesCount and serverCount, each null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAccessVpcAppCountResponseUnmarshaller;

public class InnerVpcDescribeAccessVpcAppCountResponse extends AcsResponse {

	private String requestId;
	/**
	 * Integer wrappers, so a missing count reads as null, not 0. Unboxing it then throws
	 * NullPointerException.
	 */
	private Integer grantRulesCount;
	private Integer serverCount;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getGrantRulesCount() {
		return grantRulesCount;
	}

	public void setGrantRulesCount(Integer grantRulesCount) {
		this.grantRulesCount = grantRulesCount;
	}

	public Integer getServerCount() {
		return serverCount;
	}

	public void setServerCount(Integer serverCount) {
		this.serverCount = serverCount;
	}

	/**
	 * Returns the unmarshaller's result for this object and the context.
	 */
	@Override
	public InnerVpcDescribeAccessVpcAppCountResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAccessVpcAppCountResponseUnmarshaller.unmarshall(this, context);
	}

}
