/*
 * Reads just the request id from the unmarshaller context into the supplied
 * InnerVpcTerminateAsyncFlowResponse, which is filled in place and returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcTerminateAsyncFlowResponse;

public class InnerVpcTerminateAsyncFlowResponseUnmarshaller {

	public static InnerVpcTerminateAsyncFlowResponse unmarshall(InnerVpcTerminateAsyncFlowResponse innerVpcTerminateAsyncFlowResponse, UnmarshallerContext _ctx) {
		
		// The key is the response name, a dot, then RequestId.
		innerVpcTerminateAsyncFlowResponse.setRequestId(_ctx.stringValue("InnerVpcTerminateAsyncFlowResponse.RequestId"));
	 
	 	return innerVpcTerminateAsyncFlowResponse;
	}
}
