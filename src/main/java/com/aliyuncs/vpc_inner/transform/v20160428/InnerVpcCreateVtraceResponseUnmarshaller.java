/*
 * Sets only RequestId on the caller's InnerVpcCreateVtraceResponse, reading it as a string from
 * the context, and returns the instance that was passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVtraceResponse;

public class InnerVpcCreateVtraceResponseUnmarshaller {

	public static InnerVpcCreateVtraceResponse unmarshall(InnerVpcCreateVtraceResponse innerVpcCreateVtraceResponse, UnmarshallerContext context) {
		innerVpcCreateVtraceResponse.setRequestId(context.stringValue("InnerVpcCreateVtraceResponse.RequestId"));
	 	return innerVpcCreateVtraceResponse;
	}
}
