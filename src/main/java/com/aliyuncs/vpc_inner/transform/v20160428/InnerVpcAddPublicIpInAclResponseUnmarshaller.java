/*
 * Sets only the request id on the given InnerVpcAddPublicIpInAclResponse from its path in the
 * context, then returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddPublicIpInAclResponse;

public class InnerVpcAddPublicIpInAclResponseUnmarshaller {

	public static InnerVpcAddPublicIpInAclResponse unmarshall(InnerVpcAddPublicIpInAclResponse innerVpcAddPublicIpInAclResponse, UnmarshallerContext context) {
		
		innerVpcAddPublicIpInAclResponse.setRequestId(context.stringValue("InnerVpcAddPublicIpInAclResponse.RequestId"));
	 
		return innerVpcAddPublicIpInAclResponse;
	}
}
