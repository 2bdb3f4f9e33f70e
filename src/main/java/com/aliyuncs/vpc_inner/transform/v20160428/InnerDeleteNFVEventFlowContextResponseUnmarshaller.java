/*
 * Fills only the request id of an InnerDeleteNFVEventFlowContextResponse from the context under
 * its RequestId key.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVEventFlowContextResponse;

public class InnerDeleteNFVEventFlowContextResponseUnmarshaller {

	public static InnerDeleteNFVEventFlowContextResponse unmarshall(InnerDeleteNFVEventFlowContextResponse innerDeleteNFVEventFlowContextResponse, UnmarshallerContext context) {
		innerDeleteNFVEventFlowContextResponse.setRequestId(context.stringValue("InnerDeleteNFVEventFlowContextResponse.RequestId"));
	 
	 	// Returns the same instance that was passed in, not a new response.
	 	return innerDeleteNFVEventFlowContextResponse;
	}
}
