/*
 * Copies the request id from the UnmarshallerContext into a delete-vtrace response under its
 * prefixed key and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteVtraceResponse;

public class InnerVpcDeleteVtraceResponseUnmarshaller {

	public static InnerVpcDeleteVtraceResponse unmarshall(InnerVpcDeleteVtraceResponse innerVpcDeleteVtraceResponse, UnmarshallerContext context) {
		
		innerVpcDeleteVtraceResponse.setRequestId(context.stringValue("InnerVpcDeleteVtraceResponse.RequestId"));
	 
	 	return innerVpcDeleteVtraceResponse;
	}
}
