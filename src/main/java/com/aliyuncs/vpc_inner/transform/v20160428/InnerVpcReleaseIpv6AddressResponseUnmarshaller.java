/*
 * Reads only the request ID of an IPv6 address release from the context into the given response
 * and returns that response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcReleaseIpv6AddressResponse;

public class InnerVpcReleaseIpv6AddressResponseUnmarshaller {

	public static InnerVpcReleaseIpv6AddressResponse unmarshall(InnerVpcReleaseIpv6AddressResponse innerVpcReleaseIpv6AddressResponse, UnmarshallerContext context) {
		innerVpcReleaseIpv6AddressResponse.setRequestId(context.stringValue("InnerVpcReleaseIpv6AddressResponse.RequestId"));
	 	return innerVpcReleaseIpv6AddressResponse;
	}
}
