/*
 * Reads only the request id of an access device model relation creation reply into the caller's
 * response and returns that same object; no other fields are mapped.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateAccessDeviceModelRelationResponse;

public class InnerCreateAccessDeviceModelRelationResponseUnmarshaller {

	public static InnerCreateAccessDeviceModelRelationResponse unmarshall(InnerCreateAccessDeviceModelRelationResponse innerCreateAccessDeviceModelRelationResponse, UnmarshallerContext _ctx) {
		
		innerCreateAccessDeviceModelRelationResponse.setRequestId(_ctx.stringValue("InnerCreateAccessDeviceModelRelationResponse.RequestId"));
	 
	 	return innerCreateAccessDeviceModelRelationResponse;
	}
}
