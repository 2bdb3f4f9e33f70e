/*
 * Holds the result of a router-interface creation call: a request identifier plus the new
 * interface's identifier, both plain strings that stay null until their setters run.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateRouterInterfaceResponseUnmarshaller;

public class InnerVpcCreateRouterInterfaceResponse extends AcsResponse {

	private String requestId;
	private String routerInterfaceId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRouterInterfaceId() {
		return routerInterfaceId;
	}

	public void setRouterInterfaceId(String routerInterfaceId) {
		this.routerInterfaceId = routerInterfaceId;
	}

	@Override
	public InnerVpcCreateRouterInterfaceResponse getInstance(UnmarshallerContext context) {
		// Passes this instance and the parse context to the matching unmarshaller and returns its
		// result, rather than building a new object here.
		return InnerVpcCreateRouterInterfaceResponseUnmarshaller.unmarshall(this, context);
	}

}
