/*
 * Fills only the request id of a batch create classic-link ECS route entry reply from the
 * "InnerVpcBatchCreateClassicLinkEcsRouteEntryResponse.RequestId" key, writing into the response
 * passed in and returning that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchCreateClassicLinkEcsRouteEntryResponse;

public class InnerVpcBatchCreateClassicLinkEcsRouteEntryResponseUnmarshaller {

	public static InnerVpcBatchCreateClassicLinkEcsRouteEntryResponse unmarshall(InnerVpcBatchCreateClassicLinkEcsRouteEntryResponse innerVpcBatchCreateClassicLinkEcsRouteEntryResponse, UnmarshallerContext context) {
		
		innerVpcBatchCreateClassicLinkEcsRouteEntryResponse.setRequestId(context.stringValue("InnerVpcBatchCreateClassicLinkEcsRouteEntryResponse.RequestId"));
	 
	 	return innerVpcBatchCreateClassicLinkEcsRouteEntryResponse;
	}
}
