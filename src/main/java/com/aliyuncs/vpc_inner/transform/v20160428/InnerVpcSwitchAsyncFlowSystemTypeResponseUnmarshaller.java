/*
 * Sets only the request id on a caller-supplied InnerVpcSwitchAsyncFlowSystemTypeResponse from the
 * unmarshaller context and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcSwitchAsyncFlowSystemTypeResponse;

public class InnerVpcSwitchAsyncFlowSystemTypeResponseUnmarshaller {

	public static InnerVpcSwitchAsyncFlowSystemTypeResponse unmarshall(InnerVpcSwitchAsyncFlowSystemTypeResponse innerVpcSwitchAsyncFlowSystemTypeResponse, UnmarshallerContext _ctx) {
		
		// The key is the response name followed by .RequestId, and no other field is read.
		innerVpcSwitchAsyncFlowSystemTypeResponse.setRequestId(_ctx.stringValue("InnerVpcSwitchAsyncFlowSystemTypeResponse.RequestId"));
	 
	 	return innerVpcSwitchAsyncFlowSystemTypeResponse;
	}
}
