/*
 * Fills an access-point release response with its request ID, success flag, HTTP status code and
 * message, all taken from the context, then returns the object passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcReleaseAccessPointResponse;

public class InnerVpcReleaseAccessPointResponseUnmarshaller {

	/**
	 * Success goes through booleanValue and the status code through stringValue, so the two are
	 * typed differently on the response.
	 */
	public static InnerVpcReleaseAccessPointResponse unmarshall(InnerVpcReleaseAccessPointResponse innerVpcReleaseAccessPointResponse, UnmarshallerContext context) {
		innerVpcReleaseAccessPointResponse.setRequestId(context.stringValue("InnerVpcReleaseAccessPointResponse.RequestId"));
		innerVpcReleaseAccessPointResponse.setSuccess(context.booleanValue("InnerVpcReleaseAccessPointResponse.Success"));
		innerVpcReleaseAccessPointResponse.setHttpStatusCode(context.stringValue("InnerVpcReleaseAccessPointResponse.HttpStatusCode"));
		innerVpcReleaseAccessPointResponse.setMessage(context.stringValue("InnerVpcReleaseAccessPointResponse.Message"));
	 	return innerVpcReleaseAccessPointResponse;
	}
}
