/*
 * Two strings, a request id and a spec value, make up this response, and both read null until
 * their setters run. getInstance delegates to the matching unmarshaller, passing this object and
 * the context.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcModifyRouterInterfaceSpecResponseUnmarshaller;

public class InnerVpcModifyRouterInterfaceSpecResponse extends AcsResponse {

	private String requestId;
	private String spec;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	@Override
	public InnerVpcModifyRouterInterfaceSpecResponse getInstance(UnmarshallerContext context) {
		// This instance is passed in, not a new one, so any value the unmarshaller sets on it is
		// read back through these getters.
		return InnerVpcModifyRouterInterfaceSpecResponseUnmarshaller.unmarshall(this, context);
	}

}
