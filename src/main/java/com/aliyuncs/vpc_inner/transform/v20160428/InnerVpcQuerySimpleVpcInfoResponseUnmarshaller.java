/*
 * Fills a simple VPC info response with five string fields read from an UnmarshallerContext, then
 * returns the object passed in. Each key is the response name plus the field name.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQuerySimpleVpcInfoResponse;

public class InnerVpcQuerySimpleVpcInfoResponseUnmarshaller {

	public static InnerVpcQuerySimpleVpcInfoResponse unmarshall(InnerVpcQuerySimpleVpcInfoResponse innerVpcQuerySimpleVpcInfoResponse, UnmarshallerContext context) {
		innerVpcQuerySimpleVpcInfoResponse.setRequestId(context.stringValue("InnerVpcQuerySimpleVpcInfoResponse.RequestId"));
		innerVpcQuerySimpleVpcInfoResponse.setGwGroupId(context.stringValue("InnerVpcQuerySimpleVpcInfoResponse.GwGroupId"));
		innerVpcQuerySimpleVpcInfoResponse.setStatus(context.stringValue("InnerVpcQuerySimpleVpcInfoResponse.Status"));
		innerVpcQuerySimpleVpcInfoResponse.setVpcId(context.stringValue("InnerVpcQuerySimpleVpcInfoResponse.VpcId"));
		// TunnelId is the last field set; there is no list data for this response.
		innerVpcQuerySimpleVpcInfoResponse.setTunnelId(context.stringValue("InnerVpcQuerySimpleVpcInfoResponse.TunnelId"));
	
	 return innerVpcQuerySimpleVpcInfoResponse;
	}
}
