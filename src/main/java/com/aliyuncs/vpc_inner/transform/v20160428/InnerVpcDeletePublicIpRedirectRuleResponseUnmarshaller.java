/*
 * Sets the request id of a delete-public-ip-redirect-rule response from the UnmarshallerContext
 * key built from the response name, and returns that same response instance to the caller.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeletePublicIpRedirectRuleResponse;

public class InnerVpcDeletePublicIpRedirectRuleResponseUnmarshaller {

	public static InnerVpcDeletePublicIpRedirectRuleResponse unmarshall(InnerVpcDeletePublicIpRedirectRuleResponse innerVpcDeletePublicIpRedirectRuleResponse, UnmarshallerContext context) {
		
		innerVpcDeletePublicIpRedirectRuleResponse.setRequestId(context.stringValue("InnerVpcDeletePublicIpRedirectRuleResponse.RequestId"));
	 
	 	return innerVpcDeletePublicIpRedirectRuleResponse;
	}
}
