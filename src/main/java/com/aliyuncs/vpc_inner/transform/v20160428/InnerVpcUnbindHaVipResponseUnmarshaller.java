/*
 * Sets the request id, the only field read, on the supplied InnerVpcUnbindHaVipResponse from the
 * unmarshaller context and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcUnbindHaVipResponse;

public class InnerVpcUnbindHaVipResponseUnmarshaller {

	public static InnerVpcUnbindHaVipResponse unmarshall(InnerVpcUnbindHaVipResponse innerVpcUnbindHaVipResponse, UnmarshallerContext _ctx) {
		
		innerVpcUnbindHaVipResponse.setRequestId(_ctx.stringValue("InnerVpcUnbindHaVipResponse.RequestId"));
	 
	 	return innerVpcUnbindHaVipResponse;
	}
}
