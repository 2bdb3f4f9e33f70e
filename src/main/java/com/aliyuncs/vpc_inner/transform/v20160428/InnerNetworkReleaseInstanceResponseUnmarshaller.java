/*
 * Fills an instance-release response with the request id, code, message, description and a boolean
 * success flag, then returns the same object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerNetworkReleaseInstanceResponse;

public class InnerNetworkReleaseInstanceResponseUnmarshaller {

	public static InnerNetworkReleaseInstanceResponse unmarshall(InnerNetworkReleaseInstanceResponse innerNetworkReleaseInstanceResponse, UnmarshallerContext context) {
		innerNetworkReleaseInstanceResponse.setRequestId(context.stringValue("InnerNetworkReleaseInstanceResponse.RequestId"));
		innerNetworkReleaseInstanceResponse.setCode(context.stringValue("InnerNetworkReleaseInstanceResponse.Code"));
		innerNetworkReleaseInstanceResponse.setMessage(context.stringValue("InnerNetworkReleaseInstanceResponse.Message"));
		// The description key is the lowercase "desc", so the lookup string must keep that
		// spelling to reach the same value.
		innerNetworkReleaseInstanceResponse.setDesc(context.stringValue("InnerNetworkReleaseInstanceResponse.desc"));
		innerNetworkReleaseInstanceResponse.setSuccess(context.booleanValue("InnerNetworkReleaseInstanceResponse.Success"));
	 
	 	return innerNetworkReleaseInstanceResponse;
	}
}
