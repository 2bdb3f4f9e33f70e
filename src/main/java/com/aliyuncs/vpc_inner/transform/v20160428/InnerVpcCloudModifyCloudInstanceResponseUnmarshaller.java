/*
 * Copies only the RequestId string from the context into the given
 * InnerVpcCloudModifyCloudInstanceResponse. It then returns that same instance to the caller.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudModifyCloudInstanceResponse;

public class InnerVpcCloudModifyCloudInstanceResponseUnmarshaller {

	public static InnerVpcCloudModifyCloudInstanceResponse unmarshall(InnerVpcCloudModifyCloudInstanceResponse innerVpcCloudModifyCloudInstanceResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudModifyCloudInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcCloudModifyCloudInstanceResponse.RequestId"));
	 
	 	return innerVpcCloudModifyCloudInstanceResponse;
	}
}
