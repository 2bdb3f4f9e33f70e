/*
 * Sets only the request id on the given InnerVpcAddPublicIpOutAclResponse from its path in the
 * context, then returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddPublicIpOutAclResponse;

public class InnerVpcAddPublicIpOutAclResponseUnmarshaller {

	public static InnerVpcAddPublicIpOutAclResponse unmarshall(InnerVpcAddPublicIpOutAclResponse innerVpcAddPublicIpOutAclResponse, UnmarshallerContext context) {
		
		innerVpcAddPublicIpOutAclResponse.setRequestId(context.stringValue("InnerVpcAddPublicIpOutAclResponse.RequestId"));
	 
		return innerVpcAddPublicIpOutAclResponse;
	}
}
