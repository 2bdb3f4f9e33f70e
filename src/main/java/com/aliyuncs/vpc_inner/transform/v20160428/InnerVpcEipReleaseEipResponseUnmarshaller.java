/*
 * Fills only the RequestId of an InnerVpcEipReleaseEipResponse from its prefixed context key and
 * returns the object it was given, with nothing else changed.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcEipReleaseEipResponse;

public class InnerVpcEipReleaseEipResponseUnmarshaller {

	public static InnerVpcEipReleaseEipResponse unmarshall(InnerVpcEipReleaseEipResponse innerVpcEipReleaseEipResponse, UnmarshallerContext context) {
		innerVpcEipReleaseEipResponse.setRequestId(context.stringValue("InnerVpcEipReleaseEipResponse.RequestId"));
	 

	
		return innerVpcEipReleaseEipResponse;
	}
}
