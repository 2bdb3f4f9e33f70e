/*
 * Copies five top-level string fields of a NAT public IP allocation reply into the caller's
 * response object and returns that object; there are no lists or nested objects to build.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAllocateNatPublicIpResponse;

public class InnerAllocateNatPublicIpResponseUnmarshaller {

	public static InnerAllocateNatPublicIpResponse unmarshall(InnerAllocateNatPublicIpResponse innerAllocateNatPublicIpResponse, UnmarshallerContext _ctx) {
		
		innerAllocateNatPublicIpResponse.setRequestId(_ctx.stringValue("InnerAllocateNatPublicIpResponse.RequestId"));
		innerAllocateNatPublicIpResponse.setNatPublicIp(_ctx.stringValue("InnerAllocateNatPublicIpResponse.NatPublicIp"));
		// Both bandwidth values are kept as strings, so any numeric parsing or unit handling is
		// left to the caller.
		innerAllocateNatPublicIpResponse.setBandwidth(_ctx.stringValue("InnerAllocateNatPublicIpResponse.Bandwidth"));
		innerAllocateNatPublicIpResponse.setBusinessType(_ctx.stringValue("InnerAllocateNatPublicIpResponse.BusinessType"));
		innerAllocateNatPublicIpResponse.setInKbpsBandwidth(_ctx.stringValue("InnerAllocateNatPublicIpResponse.InKbpsBandwidth"));
	 
	 	return innerAllocateNatPublicIpResponse;
	}
}
