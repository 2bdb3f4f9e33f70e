/*
 * Sets the RequestId and VgwIp strings on the supplied InnerVpcCloudQueryVgwVipByEcsIdResponse. It
 * then returns that same object to the caller.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQueryVgwVipByEcsIdResponse;

public class InnerVpcCloudQueryVgwVipByEcsIdResponseUnmarshaller {

	public static InnerVpcCloudQueryVgwVipByEcsIdResponse unmarshall(InnerVpcCloudQueryVgwVipByEcsIdResponse innerVpcCloudQueryVgwVipByEcsIdResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudQueryVgwVipByEcsIdResponse.setRequestId(_ctx.stringValue("InnerVpcCloudQueryVgwVipByEcsIdResponse.RequestId"));
		// The address is stored as plain text and is not parsed or validated here.
		innerVpcCloudQueryVgwVipByEcsIdResponse.setVgwIp(_ctx.stringValue("InnerVpcCloudQueryVgwVipByEcsIdResponse.VgwIp"));
	 
	 	return innerVpcCloudQueryVgwVipByEcsIdResponse;
	}
}
