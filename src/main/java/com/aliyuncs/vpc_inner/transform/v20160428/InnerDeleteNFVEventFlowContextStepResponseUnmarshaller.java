/*
 * Fills only the request id of an InnerDeleteNFVEventFlowContextStepResponse from the context
 * under its RequestId key.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVEventFlowContextStepResponse;

public class InnerDeleteNFVEventFlowContextStepResponseUnmarshaller {

	public static InnerDeleteNFVEventFlowContextStepResponse unmarshall(InnerDeleteNFVEventFlowContextStepResponse innerDeleteNFVEventFlowContextStepResponse, UnmarshallerContext context) {
		innerDeleteNFVEventFlowContextStepResponse.setRequestId(context.stringValue("InnerDeleteNFVEventFlowContextStepResponse.RequestId"));
	 
	 	// Returns the same object the caller supplied, with its request id now set.
	 	return innerDeleteNFVEventFlowContextStepResponse;
	}
}
