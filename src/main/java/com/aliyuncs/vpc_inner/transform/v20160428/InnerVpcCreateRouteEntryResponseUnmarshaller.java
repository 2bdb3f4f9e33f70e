/*
 * Copies only the RequestId string from the context into the caller's
 * InnerVpcCreateRouteEntryResponse, under a key rooted at the response name, and returns that same
 * instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateRouteEntryResponse;

public class InnerVpcCreateRouteEntryResponseUnmarshaller {

	public static InnerVpcCreateRouteEntryResponse unmarshall(InnerVpcCreateRouteEntryResponse innerVpcCreateRouteEntryResponse, UnmarshallerContext context) {
		innerVpcCreateRouteEntryResponse.setRequestId(context.stringValue("InnerVpcCreateRouteEntryResponse.RequestId"));
	 	return innerVpcCreateRouteEntryResponse;
	}
}
