/*
 * Sets only the request ID on an access-device release response, reading it from the context under
 * InnerVpcReleaseAccessDeviceResponse.RequestId, and hands back the same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcReleaseAccessDeviceResponse;

public class InnerVpcReleaseAccessDeviceResponseUnmarshaller {

	public static InnerVpcReleaseAccessDeviceResponse unmarshall(InnerVpcReleaseAccessDeviceResponse innerVpcReleaseAccessDeviceResponse, UnmarshallerContext context) {
		innerVpcReleaseAccessDeviceResponse.setRequestId(context.stringValue("InnerVpcReleaseAccessDeviceResponse.RequestId"));
	 	return innerVpcReleaseAccessDeviceResponse;
	}
}
