/*
 * Fills a public SLB resource release response with its request ID and success value, then returns
 * the same response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcReleasePublicSlbResourceResponse;

public class InnerVpcReleasePublicSlbResourceResponseUnmarshaller {

	public static InnerVpcReleasePublicSlbResourceResponse unmarshall(InnerVpcReleasePublicSlbResourceResponse innerVpcReleasePublicSlbResourceResponse, UnmarshallerContext context) {
		innerVpcReleasePublicSlbResourceResponse.setRequestId(context.stringValue("InnerVpcReleasePublicSlbResourceResponse.RequestId"));
		// Success is read with stringValue, so the flag reaches the response as text rather than
		// as a boolean.
		innerVpcReleasePublicSlbResourceResponse.setSuccess(context.stringValue("InnerVpcReleasePublicSlbResourceResponse.Success"));
	 	return innerVpcReleasePublicSlbResourceResponse;
	}
}
