/*
 * Copies five strings from the context into the given InnerVpcCloudQuerySimpleVpcInfoResponse and
 * returns it: the request, VPC, gateway group and tunnel identifiers, plus a status.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQuerySimpleVpcInfoResponse;

public class InnerVpcCloudQuerySimpleVpcInfoResponseUnmarshaller {

	public static InnerVpcCloudQuerySimpleVpcInfoResponse unmarshall(InnerVpcCloudQuerySimpleVpcInfoResponse innerVpcCloudQuerySimpleVpcInfoResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudQuerySimpleVpcInfoResponse.setRequestId(_ctx.stringValue("InnerVpcCloudQuerySimpleVpcInfoResponse.RequestId"));
		innerVpcCloudQuerySimpleVpcInfoResponse.setVpcId(_ctx.stringValue("InnerVpcCloudQuerySimpleVpcInfoResponse.VpcId"));
		innerVpcCloudQuerySimpleVpcInfoResponse.setGwGroupId(_ctx.stringValue("InnerVpcCloudQuerySimpleVpcInfoResponse.GwGroupId"));
		// TunnelId is read as a string, unlike the CompletedCount value another unmarshaller in
		// this package reads with longValue.
		innerVpcCloudQuerySimpleVpcInfoResponse.setTunnelId(_ctx.stringValue("InnerVpcCloudQuerySimpleVpcInfoResponse.TunnelId"));
		// Status is kept as raw text; nothing here checks it against a set of allowed values.
		innerVpcCloudQuerySimpleVpcInfoResponse.setStatus(_ctx.stringValue("InnerVpcCloudQuerySimpleVpcInfoResponse.Status"));
	 
	 	return innerVpcCloudQuerySimpleVpcInfoResponse;
	}
}
