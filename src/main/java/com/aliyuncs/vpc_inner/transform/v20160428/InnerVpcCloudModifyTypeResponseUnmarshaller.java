/*
 * Sets only RequestId on the supplied InnerVpcCloudModifyTypeResponse from the context and returns
 * the same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudModifyTypeResponse;

public class InnerVpcCloudModifyTypeResponseUnmarshaller {

	public static InnerVpcCloudModifyTypeResponse unmarshall(InnerVpcCloudModifyTypeResponse innerVpcCloudModifyTypeResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudModifyTypeResponse.setRequestId(_ctx.stringValue("InnerVpcCloudModifyTypeResponse.RequestId"));
	 
	 	return innerVpcCloudModifyTypeResponse;
	}
}
