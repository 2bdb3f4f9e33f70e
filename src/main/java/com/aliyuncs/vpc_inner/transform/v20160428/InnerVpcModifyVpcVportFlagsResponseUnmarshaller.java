/*
 * Writes the request ID and AsynToken, both strings read from the unmarshaller context by fixed
 * keys, into the supplied response and returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyVpcVportFlagsResponse;

public class InnerVpcModifyVpcVportFlagsResponseUnmarshaller {

	public static InnerVpcModifyVpcVportFlagsResponse unmarshall(InnerVpcModifyVpcVportFlagsResponse innerVpcModifyVpcVportFlagsResponse, UnmarshallerContext _ctx) {
		
		// A null response or context fails here with a NullPointerException.
		innerVpcModifyVpcVportFlagsResponse.setRequestId(_ctx.stringValue("InnerVpcModifyVpcVportFlagsResponse.RequestId"));
		innerVpcModifyVpcVportFlagsResponse.setAsynToken(_ctx.stringValue("InnerVpcModifyVpcVportFlagsResponse.AsynToken"));
	 
	 return innerVpcModifyVpcVportFlagsResponse;
	}
}
