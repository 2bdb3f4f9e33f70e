/*
 * Fills only the request id of an InnerDeleteAccessDeviceModelRelationResponse from the context
 * and hands back the same instance it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteAccessDeviceModelRelationResponse;

public class InnerDeleteAccessDeviceModelRelationResponseUnmarshaller {

	public static InnerDeleteAccessDeviceModelRelationResponse unmarshall(InnerDeleteAccessDeviceModelRelationResponse innerDeleteAccessDeviceModelRelationResponse, UnmarshallerContext context) {
		innerDeleteAccessDeviceModelRelationResponse.setRequestId(context.stringValue("InnerDeleteAccessDeviceModelRelationResponse.RequestId"));
	 
	 	// Returns the caller's object, now holding the request id.
	 	return innerDeleteAccessDeviceModelRelationResponse;
	}
}
