/*
 * Copies the request id from an UnmarshallerContext into a delete-public-ip-in-acl response, using
 * a key path prefixed with the response name, and returns the same object it was passed.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeletePublicIpInAclResponse;

public class InnerVpcDeletePublicIpInAclResponseUnmarshaller {

	public static InnerVpcDeletePublicIpInAclResponse unmarshall(InnerVpcDeletePublicIpInAclResponse innerVpcDeletePublicIpInAclResponse, UnmarshallerContext context) {
		
		innerVpcDeletePublicIpInAclResponse.setRequestId(context.stringValue("InnerVpcDeletePublicIpInAclResponse.RequestId"));
	 
	 	return innerVpcDeletePublicIpInAclResponse;
	}
}
