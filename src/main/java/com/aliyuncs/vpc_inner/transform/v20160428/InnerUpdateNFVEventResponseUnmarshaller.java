/*
 * Copies only the request id, read from "InnerUpdateNFVEventResponse.RequestId", into the given
 * response and returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpdateNFVEventResponse;

public class InnerUpdateNFVEventResponseUnmarshaller {

	public static InnerUpdateNFVEventResponse unmarshall(InnerUpdateNFVEventResponse innerUpdateNFVEventResponse, UnmarshallerContext context) {
		
		innerUpdateNFVEventResponse.setRequestId(context.stringValue("InnerUpdateNFVEventResponse.RequestId"));
	 
		return innerUpdateNFVEventResponse;
	}
}
