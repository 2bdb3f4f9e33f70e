/*
 * Reads the RequestId and Status strings into the supplied
 * InnerVpcCloudQuerySetLvsGwVipStatusResponse and returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQuerySetLvsGwVipStatusResponse;

public class InnerVpcCloudQuerySetLvsGwVipStatusResponseUnmarshaller {

	public static InnerVpcCloudQuerySetLvsGwVipStatusResponse unmarshall(InnerVpcCloudQuerySetLvsGwVipStatusResponse innerVpcCloudQuerySetLvsGwVipStatusResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudQuerySetLvsGwVipStatusResponse.setRequestId(_ctx.stringValue("InnerVpcCloudQuerySetLvsGwVipStatusResponse.RequestId"));
		// Status is stored as text exactly as the context returns it. No mapping to fixed values
		// happens here.
		innerVpcCloudQuerySetLvsGwVipStatusResponse.setStatus(_ctx.stringValue("InnerVpcCloudQuerySetLvsGwVipStatusResponse.Status"));
	 
	 	return innerVpcCloudQuerySetLvsGwVipStatusResponse;
	}
}
