/*
 * Copies only the request id, read from the key
 * "InnerUpdateNFVEventFlowContextResponse.RequestId", into the given response and returns that
 * same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpdateNFVEventFlowContextResponse;

public class InnerUpdateNFVEventFlowContextResponseUnmarshaller {

	public static InnerUpdateNFVEventFlowContextResponse unmarshall(InnerUpdateNFVEventFlowContextResponse innerUpdateNFVEventFlowContextResponse, UnmarshallerContext context) {
		
		innerUpdateNFVEventFlowContextResponse.setRequestId(context.stringValue("InnerUpdateNFVEventFlowContextResponse.RequestId"));
	 
		return innerUpdateNFVEventFlowContextResponse;
	}
}
