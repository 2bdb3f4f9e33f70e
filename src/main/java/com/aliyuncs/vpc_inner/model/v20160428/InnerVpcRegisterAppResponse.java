/*
 * Returns the outcome of an app registration as two strings, the request ID and the resulting
 * appId, both null until their setters run. getInstance delegates to the matching unmarshaller
 * with this instance and the context.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcRegisterAppResponseUnmarshaller;

public class InnerVpcRegisterAppResponse extends AcsResponse {

	private String requestId;
	private String appId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public InnerVpcRegisterAppResponse getInstance(UnmarshallerContext context) {
		return InnerVpcRegisterAppResponseUnmarshaller.unmarshall(this, context);
	}

}
