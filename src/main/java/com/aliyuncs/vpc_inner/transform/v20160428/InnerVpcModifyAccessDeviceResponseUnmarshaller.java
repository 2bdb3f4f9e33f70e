/*
 * Copies the request id from a parsed response context into the given response object, then
 * returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyAccessDeviceResponse;

public class InnerVpcModifyAccessDeviceResponseUnmarshaller {

	public static InnerVpcModifyAccessDeviceResponse unmarshall(InnerVpcModifyAccessDeviceResponse innerVpcModifyAccessDeviceResponse, UnmarshallerContext context) {
		// The lookup key is the response root name and the field name joined by a dot.
		innerVpcModifyAccessDeviceResponse.setRequestId(context.stringValue("InnerVpcModifyAccessDeviceResponse.RequestId"));

	 	return innerVpcModifyAccessDeviceResponse;
	}
}
