/*
 * Copies only the request id, read from the key
 * "InnerUpdateNFVEventFlowContextStepResponse.RequestId", into the given response and returns that
 * same instance unchanged otherwise.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpdateNFVEventFlowContextStepResponse;

public class InnerUpdateNFVEventFlowContextStepResponseUnmarshaller {

	public static InnerUpdateNFVEventFlowContextStepResponse unmarshall(InnerUpdateNFVEventFlowContextStepResponse innerUpdateNFVEventFlowContextStepResponse, UnmarshallerContext context) {
		
		innerUpdateNFVEventFlowContextStepResponse.setRequestId(context.stringValue("InnerUpdateNFVEventFlowContextStepResponse.RequestId"));
	 
		return innerUpdateNFVEventFlowContextStepResponse;
	}
}
