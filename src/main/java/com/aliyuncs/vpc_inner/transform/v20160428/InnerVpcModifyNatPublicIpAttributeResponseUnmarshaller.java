/*
 * Fills the caller's response with the request id, NAT public IP, bandwidth, inbound Kbps
 * bandwidth and business type, each read as a string from the parsed context by dotted key, then
 * returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyNatPublicIpAttributeResponse;

public class InnerVpcModifyNatPublicIpAttributeResponseUnmarshaller {

	public static InnerVpcModifyNatPublicIpAttributeResponse unmarshall(InnerVpcModifyNatPublicIpAttributeResponse innerVpcModifyNatPublicIpAttributeResponse, UnmarshallerContext context) {
		innerVpcModifyNatPublicIpAttributeResponse.setRequestId(context.stringValue("InnerVpcModifyNatPublicIpAttributeResponse.RequestId"));
		innerVpcModifyNatPublicIpAttributeResponse.setNatPublicIp(context.stringValue("InnerVpcModifyNatPublicIpAttributeResponse.NatPublicIp"));
		// Both bandwidth values are stored as the strings read, with no number parsing or unit
		// conversion in this method.
		innerVpcModifyNatPublicIpAttributeResponse.setBandwidth(context.stringValue("InnerVpcModifyNatPublicIpAttributeResponse.Bandwidth"));
		innerVpcModifyNatPublicIpAttributeResponse.setInKbpsBandwidth(context.stringValue("InnerVpcModifyNatPublicIpAttributeResponse.InKbpsBandwidth"));
		innerVpcModifyNatPublicIpAttributeResponse.setBusinessType(context.stringValue("InnerVpcModifyNatPublicIpAttributeResponse.BusinessType"));

	 	return innerVpcModifyNatPublicIpAttributeResponse;
	}
}
