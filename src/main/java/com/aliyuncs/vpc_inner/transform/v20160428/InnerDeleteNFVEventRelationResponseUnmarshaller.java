/*
 * Fills only the request id of an InnerDeleteNFVEventRelationResponse from the context under its
 * RequestId key.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVEventRelationResponse;

public class InnerDeleteNFVEventRelationResponseUnmarshaller {

	public static InnerDeleteNFVEventRelationResponse unmarshall(InnerDeleteNFVEventRelationResponse innerDeleteNFVEventRelationResponse, UnmarshallerContext context) {
		innerDeleteNFVEventRelationResponse.setRequestId(context.stringValue("InnerDeleteNFVEventRelationResponse.RequestId"));
	 
	 	// Returns the caller's instance, so no new response object is made.
	 	return innerDeleteNFVEventRelationResponse;
	}
}
