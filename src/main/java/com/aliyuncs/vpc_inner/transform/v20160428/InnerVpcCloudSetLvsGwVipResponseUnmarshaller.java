/*
 * Copies the RequestId and Token strings from the context into the given
 * InnerVpcCloudSetLvsGwVipResponse and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudSetLvsGwVipResponse;

public class InnerVpcCloudSetLvsGwVipResponseUnmarshaller {

	public static InnerVpcCloudSetLvsGwVipResponse unmarshall(InnerVpcCloudSetLvsGwVipResponse innerVpcCloudSetLvsGwVipResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudSetLvsGwVipResponse.setRequestId(_ctx.stringValue("InnerVpcCloudSetLvsGwVipResponse.RequestId"));
		// Token is passed through unchanged as text.
		innerVpcCloudSetLvsGwVipResponse.setToken(_ctx.stringValue("InnerVpcCloudSetLvsGwVipResponse.Token"));
	 
	 	return innerVpcCloudSetLvsGwVipResponse;
	}
}
