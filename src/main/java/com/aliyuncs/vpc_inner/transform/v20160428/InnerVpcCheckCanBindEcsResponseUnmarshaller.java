/*
 * Reads only the RequestId key of a check-can-bind-ECS reply into the response passed in, and
 * returns it; no result flag is read here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCheckCanBindEcsResponse;

public class InnerVpcCheckCanBindEcsResponseUnmarshaller {

	public static InnerVpcCheckCanBindEcsResponse unmarshall(InnerVpcCheckCanBindEcsResponse innerVpcCheckCanBindEcsResponse, UnmarshallerContext context) {
		
		innerVpcCheckCanBindEcsResponse.setRequestId(context.stringValue("InnerVpcCheckCanBindEcsResponse.RequestId"));
	 
	 	return innerVpcCheckCanBindEcsResponse;
	}
}
