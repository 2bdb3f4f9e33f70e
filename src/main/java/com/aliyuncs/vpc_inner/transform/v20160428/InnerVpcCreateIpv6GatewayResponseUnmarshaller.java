/*
 * Fills an IPv6 gateway creation response with its request id and gateway id, each read as a
 * string by a dotted key under the response's root name, and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateIpv6GatewayResponse;

public class InnerVpcCreateIpv6GatewayResponseUnmarshaller {

	public static InnerVpcCreateIpv6GatewayResponse unmarshall(InnerVpcCreateIpv6GatewayResponse innerVpcCreateIpv6GatewayResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateIpv6GatewayResponse.setRequestId(_ctx.stringValue("InnerVpcCreateIpv6GatewayResponse.RequestId"));
		innerVpcCreateIpv6GatewayResponse.setIpv6GatewayId(_ctx.stringValue("InnerVpcCreateIpv6GatewayResponse.Ipv6GatewayId"));
	 
	 	return innerVpcCreateIpv6GatewayResponse;
	}
}
