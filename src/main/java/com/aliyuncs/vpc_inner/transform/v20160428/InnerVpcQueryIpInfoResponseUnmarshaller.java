/*
 * Copies eight top-level values for a single IP query from the unmarshaller context into the given
 * response and returns that same instance. No lists are involved, so each key is just the response
 * name plus a field, such as InnerVpcQueryIpInfoResponse.Status.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryIpInfoResponse;

public class InnerVpcQueryIpInfoResponseUnmarshaller {

	public static InnerVpcQueryIpInfoResponse unmarshall(InnerVpcQueryIpInfoResponse innerVpcQueryIpInfoResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryIpInfoResponse.setRequestId(_ctx.stringValue("InnerVpcQueryIpInfoResponse.RequestId"));
		innerVpcQueryIpInfoResponse.setIpAddress(_ctx.stringValue("InnerVpcQueryIpInfoResponse.IpAddress"));
		innerVpcQueryIpInfoResponse.setIpType(_ctx.stringValue("InnerVpcQueryIpInfoResponse.IpType"));
		innerVpcQueryIpInfoResponse.setInstanceId(_ctx.stringValue("InnerVpcQueryIpInfoResponse.InstanceId"));
		innerVpcQueryIpInfoResponse.setStatus(_ctx.stringValue("InnerVpcQueryIpInfoResponse.Status"));
		// AliUid is read as a long; every other field here is a string.
		innerVpcQueryIpInfoResponse.setAliUid(_ctx.longValue("InnerVpcQueryIpInfoResponse.AliUid"));
		innerVpcQueryIpInfoResponse.setBid(_ctx.stringValue("InnerVpcQueryIpInfoResponse.Bid"));
		innerVpcQueryIpInfoResponse.setRegionId(_ctx.stringValue("InnerVpcQueryIpInfoResponse.RegionId"));
	 
		return innerVpcQueryIpInfoResponse;
	}
}
