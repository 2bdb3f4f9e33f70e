/*
 * Response bean with a request id and an ipv6GatewayId, both Strings that stay null until set.
 * getInstance hands this object and the UnmarshallerContext to
 * InnerVpcCreateIpv6GatewayResponseUnmarshaller and returns that call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateIpv6GatewayResponseUnmarshaller;

public class InnerVpcCreateIpv6GatewayResponse extends AcsResponse {

	private String requestId;
	private String ipv6GatewayId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getIpv6GatewayId() {
		return ipv6GatewayId;
	}

	public void setIpv6GatewayId(String ipv6GatewayId) {
		this.ipv6GatewayId = ipv6GatewayId;
	}

	@Override
	public InnerVpcCreateIpv6GatewayResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateIpv6GatewayResponseUnmarshaller.unmarshall(this, context);
	}

}
