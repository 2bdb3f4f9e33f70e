/*
 * Copies a request id and four integer quota values from the context into the given response
 * object and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessVpcAppQuotasResponse;

public class InnerVpcDescribeAccessVpcAppQuotasResponseUnmarshaller {

	public static InnerVpcDescribeAccessVpcAppQuotasResponse unmarshall(InnerVpcDescribeAccessVpcAppQuotasResponse innerVpcDescribeAccessVpcAppQuotasResponse, UnmarshallerContext context) {
		innerVpcDescribeAccessVpcAppQuotasResponse.setRequestId(context.stringValue("InnerVpcDescribeAccessVpcAppQuotasResponse.RequestId"));
		// All four quotas, from the app registration limit to the per-VPC mapping IP limit, are
		// read with integerValue under the top-level response key; none sits inside a list.
		innerVpcDescribeAccessVpcAppQuotasResponse.setAppRegisterCountQuota(context.integerValue("InnerVpcDescribeAccessVpcAppQuotasResponse.AppRegisterCountQuota"));
		innerVpcDescribeAccessVpcAppQuotasResponse.setAddressPoolCountQuota(context.integerValue("InnerVpcDescribeAccessVpcAppQuotasResponse.AddressPoolCountQuota"));
		innerVpcDescribeAccessVpcAppQuotasResponse.setGrantRulesCountQuotaPerApp(context.integerValue("InnerVpcDescribeAccessVpcAppQuotasResponse.GrantRulesCountQuotaPerApp"));
		innerVpcDescribeAccessVpcAppQuotasResponse.setVpcMappingIpPerVpc(context.integerValue("InnerVpcDescribeAccessVpcAppQuotasResponse.VpcMappingIpPerVpc"));
	 
	 	return innerVpcDescribeAccessVpcAppQuotasResponse;
	}
}
