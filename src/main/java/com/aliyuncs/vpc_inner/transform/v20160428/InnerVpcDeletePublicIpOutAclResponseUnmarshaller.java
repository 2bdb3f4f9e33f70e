/*
 * Reads the request id from an UnmarshallerContext into a delete-public-ip-out-acl response by its
 * prefixed key path, then returns the very object the caller supplied.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeletePublicIpOutAclResponse;

public class InnerVpcDeletePublicIpOutAclResponseUnmarshaller {

	public static InnerVpcDeletePublicIpOutAclResponse unmarshall(InnerVpcDeletePublicIpOutAclResponse innerVpcDeletePublicIpOutAclResponse, UnmarshallerContext context) {
		
		innerVpcDeletePublicIpOutAclResponse.setRequestId(context.stringValue("InnerVpcDeletePublicIpOutAclResponse.RequestId"));
	 
	 	return innerVpcDeletePublicIpOutAclResponse;
	}
}
