/*
 * Copies just the request id from the context onto the supplied
 * InnerVpcAddPublicIpRedirectRuleResponse and returns the same instance it received.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddPublicIpRedirectRuleResponse;

public class InnerVpcAddPublicIpRedirectRuleResponseUnmarshaller {

	public static InnerVpcAddPublicIpRedirectRuleResponse unmarshall(InnerVpcAddPublicIpRedirectRuleResponse innerVpcAddPublicIpRedirectRuleResponse, UnmarshallerContext context) {
		
		innerVpcAddPublicIpRedirectRuleResponse.setRequestId(context.stringValue("InnerVpcAddPublicIpRedirectRuleResponse.RequestId"));
	 
		return innerVpcAddPublicIpRedirectRuleResponse;
	}
}
