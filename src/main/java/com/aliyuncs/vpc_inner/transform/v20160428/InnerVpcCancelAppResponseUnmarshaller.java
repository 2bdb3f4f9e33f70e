/*
 * Sets only the request id of a cancel-app reply from the "InnerVpcCancelAppResponse.RequestId"
 * key, and returns the response it was handed.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCancelAppResponse;

public class InnerVpcCancelAppResponseUnmarshaller {

	public static InnerVpcCancelAppResponse unmarshall(InnerVpcCancelAppResponse innerVpcCancelAppResponse, UnmarshallerContext context) {
		
		innerVpcCancelAppResponse.setRequestId(context.stringValue("InnerVpcCancelAppResponse.RequestId"));
	 
	 	return innerVpcCancelAppResponse;
	}
}
