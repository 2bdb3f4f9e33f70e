/*
 * Reads a request id and two integer counts, the grant-rule count and the server count, from the
 * unmarshaller context into the supplied response, and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessVpcAppCountResponse;

public class InnerVpcDescribeAccessVpcAppCountResponseUnmarshaller {

	/**
	 * Keys are absolute paths rooted at the response name, with no array indexing involved.
	 */
	public static InnerVpcDescribeAccessVpcAppCountResponse unmarshall(InnerVpcDescribeAccessVpcAppCountResponse innerVpcDescribeAccessVpcAppCountResponse, UnmarshallerContext context) {
		innerVpcDescribeAccessVpcAppCountResponse.setRequestId(context.stringValue("InnerVpcDescribeAccessVpcAppCountResponse.RequestId"));
		innerVpcDescribeAccessVpcAppCountResponse.setGrantRulesCount(context.integerValue("InnerVpcDescribeAccessVpcAppCountResponse.GrantRulesCount"));
		innerVpcDescribeAccessVpcAppCountResponse.setServerCount(context.integerValue("InnerVpcDescribeAccessVpcAppCountResponse.ServerCount"));
	 
	 	return innerVpcDescribeAccessVpcAppCountResponse;
	}
}
