/*
 * Fills an instance-release response with the request ID, data, code, success flag and message
 * read from the context, and returns the same object it received.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcReleaseInstanceResponse;

public class InnerVpcReleaseInstanceResponseUnmarshaller {

	public static InnerVpcReleaseInstanceResponse unmarshall(InnerVpcReleaseInstanceResponse innerVpcReleaseInstanceResponse, UnmarshallerContext context) {
		// These keys use lowercase field names such as requestId and data, unlike the capitalised
		// RequestId used by most other responses in this package.
		innerVpcReleaseInstanceResponse.setRequestId(context.stringValue("InnerVpcReleaseInstanceResponse.requestId"));
		innerVpcReleaseInstanceResponse.setData(context.stringValue("InnerVpcReleaseInstanceResponse.data"));
		innerVpcReleaseInstanceResponse.setCode(context.stringValue("InnerVpcReleaseInstanceResponse.code"));
		innerVpcReleaseInstanceResponse.setSuccess(context.booleanValue("InnerVpcReleaseInstanceResponse.success"));
		innerVpcReleaseInstanceResponse.setMessage(context.stringValue("InnerVpcReleaseInstanceResponse.message"));
	 	return innerVpcReleaseInstanceResponse;
	}
}
