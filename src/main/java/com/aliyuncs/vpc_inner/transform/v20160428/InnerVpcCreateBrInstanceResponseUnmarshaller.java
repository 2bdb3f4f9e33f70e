/*
 * Fills a Br instance creation response with only its request id, read by a dotted key under the
 * response's root name, and returns the object passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateBrInstanceResponse;

public class InnerVpcCreateBrInstanceResponseUnmarshaller {

	public static InnerVpcCreateBrInstanceResponse unmarshall(InnerVpcCreateBrInstanceResponse innerVpcCreateBrInstanceResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateBrInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcCreateBrInstanceResponse.RequestId"));
	 
	 	return innerVpcCreateBrInstanceResponse;
	}
}
