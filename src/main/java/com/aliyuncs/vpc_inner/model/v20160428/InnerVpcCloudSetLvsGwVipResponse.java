/*
 * Response bean holding a request id and a token, both plain Strings that stay null unless set.
 * getInstance delegates to InnerVpcCloudSetLvsGwVipResponseUnmarshaller with this object and the
 * UnmarshallerContext and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCloudSetLvsGwVipResponseUnmarshaller;

public class InnerVpcCloudSetLvsGwVipResponse extends AcsResponse {

	private String requestId;
	private String token;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public InnerVpcCloudSetLvsGwVipResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCloudSetLvsGwVipResponseUnmarshaller.unmarshall(this, context);
	}

}
