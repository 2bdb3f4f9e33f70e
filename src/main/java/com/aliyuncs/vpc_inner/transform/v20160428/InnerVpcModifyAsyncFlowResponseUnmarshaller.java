/*
 * Moves the request id from the parsed response context onto the supplied response object and
 * returns that object for the caller to use.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyAsyncFlowResponse;

public class InnerVpcModifyAsyncFlowResponseUnmarshaller {

	public static InnerVpcModifyAsyncFlowResponse unmarshall(InnerVpcModifyAsyncFlowResponse innerVpcModifyAsyncFlowResponse, UnmarshallerContext context) {
		innerVpcModifyAsyncFlowResponse.setRequestId(context.stringValue("InnerVpcModifyAsyncFlowResponse.RequestId"));

	 	return innerVpcModifyAsyncFlowResponse;
	}
}
