/*
 * Keeps only the request ID from releasing an IPv6 address; getInstance passes this object and the
 * context to its unmarshaller and returns the result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcReleaseIpv6AddressResponseUnmarshaller;

public class InnerVpcReleaseIpv6AddressResponse extends AcsResponse {

	private String requestId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public InnerVpcReleaseIpv6AddressResponse getInstance(UnmarshallerContext context) {
		return InnerVpcReleaseIpv6AddressResponseUnmarshaller.unmarshall(this, context);
	}

}
