/*
 * Fills only the request identifier of the caller's BR instance delete response and returns that
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteBrInstanceResponse;

public class InnerVpcDeleteBrInstanceResponseUnmarshaller {

	public static InnerVpcDeleteBrInstanceResponse unmarshall(InnerVpcDeleteBrInstanceResponse innerVpcDeleteBrInstanceResponse, UnmarshallerContext _ctx) {
		
		// The key is the full response name plus RequestId, read as a string.
		innerVpcDeleteBrInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcDeleteBrInstanceResponse.RequestId"));

	 	return innerVpcDeleteBrInstanceResponse;
	}
}
