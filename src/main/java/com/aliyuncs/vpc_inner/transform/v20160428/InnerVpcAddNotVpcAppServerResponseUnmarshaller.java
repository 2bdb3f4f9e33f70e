/*
 * Reads only RequestId from the context into the supplied InnerVpcAddNotVpcAppServerResponse and
 * returns that same instance to the caller.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddNotVpcAppServerResponse;

public class InnerVpcAddNotVpcAppServerResponseUnmarshaller {

	public static InnerVpcAddNotVpcAppServerResponse unmarshall(InnerVpcAddNotVpcAppServerResponse innerVpcAddNotVpcAppServerResponse, UnmarshallerContext context) {
		
		innerVpcAddNotVpcAppServerResponse.setRequestId(context.stringValue("InnerVpcAddNotVpcAppServerResponse.RequestId"));
	 
		return innerVpcAddNotVpcAppServerResponse;
	}
}
