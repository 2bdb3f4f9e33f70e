/*
 * Holds the reply to a router interface connection query as three strings (a request id, a status
 * and a router interface id) set and read through plain accessors, while getInstance passes this
 * object and a parsing context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeRouteInterfaceConnectionResponseUnmarshaller;

public class InnerVpcDescribeRouteInterfaceConnectionResponse extends AcsResponse {

	private String requestId;
	/**
	 * Free text, not an enum, so no set of allowed values is enforced.
	 */
	private String status;
	private String routerInterfaceId;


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

	public String getRouterInterfaceId() {
		return routerInterfaceId;
	}

	public void setRouterInterfaceId(String routerInterfaceId) {
		this.routerInterfaceId = routerInterfaceId;
	}

	@Override
	public InnerVpcDescribeRouteInterfaceConnectionResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeRouteInterfaceConnectionResponseUnmarshaller.unmarshall(this, context);
	}

}
