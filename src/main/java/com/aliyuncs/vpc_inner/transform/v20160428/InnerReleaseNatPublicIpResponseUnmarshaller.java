/*
 * Reads just the request id into the given NAT public IP release response and returns it; no other
 * field of the response is touched here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerReleaseNatPublicIpResponse;

public class InnerReleaseNatPublicIpResponseUnmarshaller {

	public static InnerReleaseNatPublicIpResponse unmarshall(InnerReleaseNatPublicIpResponse innerReleaseNatPublicIpResponse, UnmarshallerContext context) {
		innerReleaseNatPublicIpResponse.setRequestId(context.stringValue("InnerReleaseNatPublicIpResponse.RequestId"));
	 
	 	return innerReleaseNatPublicIpResponse;
	}
}
