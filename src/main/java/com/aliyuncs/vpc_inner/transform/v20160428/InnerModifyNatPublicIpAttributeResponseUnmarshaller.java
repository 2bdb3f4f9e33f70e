/*
 * Copies five string fields of a NAT public IP attribute change from the context into the given
 * response and returns that object: the request id, the IP, two bandwidth values and a business
 * type.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerModifyNatPublicIpAttributeResponse;

public class InnerModifyNatPublicIpAttributeResponseUnmarshaller {

	public static InnerModifyNatPublicIpAttributeResponse unmarshall(InnerModifyNatPublicIpAttributeResponse innerModifyNatPublicIpAttributeResponse, UnmarshallerContext context) {
		innerModifyNatPublicIpAttributeResponse.setRequestId(context.stringValue("InnerModifyNatPublicIpAttributeResponse.RequestId"));
		innerModifyNatPublicIpAttributeResponse.setNatPublicIp(context.stringValue("InnerModifyNatPublicIpAttributeResponse.NatPublicIp"));
		// Both bandwidth values are read as strings, not numbers, so turning them into numbers is
		// left to whoever reads the response.
		innerModifyNatPublicIpAttributeResponse.setBandwidth(context.stringValue("InnerModifyNatPublicIpAttributeResponse.Bandwidth"));
		innerModifyNatPublicIpAttributeResponse.setInKbpsBandwidth(context.stringValue("InnerModifyNatPublicIpAttributeResponse.InKbpsBandwidth"));
		innerModifyNatPublicIpAttributeResponse.setBusinessType(context.stringValue("InnerModifyNatPublicIpAttributeResponse.BusinessType"));
	 
	 	return innerModifyNatPublicIpAttributeResponse;
	}
}
