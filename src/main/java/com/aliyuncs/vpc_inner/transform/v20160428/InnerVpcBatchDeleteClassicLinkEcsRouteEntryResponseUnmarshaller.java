/*
 * Fills only the request id of a batch delete classic-link ECS route entry reply from the
 * "InnerVpcBatchDeleteClassicLinkEcsRouteEntryResponse.RequestId" key, writing into the response
 * passed in and returning that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchDeleteClassicLinkEcsRouteEntryResponse;

public class InnerVpcBatchDeleteClassicLinkEcsRouteEntryResponseUnmarshaller {

	public static InnerVpcBatchDeleteClassicLinkEcsRouteEntryResponse unmarshall(InnerVpcBatchDeleteClassicLinkEcsRouteEntryResponse innerVpcBatchDeleteClassicLinkEcsRouteEntryResponse, UnmarshallerContext context) {
		
		innerVpcBatchDeleteClassicLinkEcsRouteEntryResponse.setRequestId(context.stringValue("InnerVpcBatchDeleteClassicLinkEcsRouteEntryResponse.RequestId"));
	 
	 	return innerVpcBatchDeleteClassicLinkEcsRouteEntryResponse;
	}
}
