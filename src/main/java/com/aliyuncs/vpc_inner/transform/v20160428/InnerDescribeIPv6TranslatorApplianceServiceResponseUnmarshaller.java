/*
 * Reads one IPv6 translator appliance service record from the UnmarshallerContext into the given
 * response, with no lists or nested objects. It reads, in sequence under the
 * InnerDescribeIPv6TranslatorApplianceServiceResponse root, the request id, code, success flag,
 * message and region id. It then reads the ids of the translator, SLB, EIP and ECS instances, and
 * returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeIPv6TranslatorApplianceServiceResponse;

public class InnerDescribeIPv6TranslatorApplianceServiceResponseUnmarshaller {

	public static InnerDescribeIPv6TranslatorApplianceServiceResponse unmarshall(InnerDescribeIPv6TranslatorApplianceServiceResponse innerDescribeIPv6TranslatorApplianceServiceResponse, UnmarshallerContext context) {
		innerDescribeIPv6TranslatorApplianceServiceResponse.setRequestId(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.RequestId"));
		innerDescribeIPv6TranslatorApplianceServiceResponse.setCode(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.Code"));
		// Success is the only field read as a boolean, and every other field is read as a string.
		innerDescribeIPv6TranslatorApplianceServiceResponse.setSuccess(context.booleanValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.Success"));
		innerDescribeIPv6TranslatorApplianceServiceResponse.setMessage(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.Message"));
		innerDescribeIPv6TranslatorApplianceServiceResponse.setRegionId(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.RegionId"));
		innerDescribeIPv6TranslatorApplianceServiceResponse.setIpv6TranslatorInstanceId(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.Ipv6TranslatorInstanceId"));
		innerDescribeIPv6TranslatorApplianceServiceResponse.setSlbInstanceId(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.SlbInstanceId"));
		// EipInstanceIds and EcsInstanceIds are plural in name but are each read as one string.
		// Nothing here splits them, so any further parsing falls to whoever reads the response.
		innerDescribeIPv6TranslatorApplianceServiceResponse.setEipInstanceIds(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.EipInstanceIds"));
		innerDescribeIPv6TranslatorApplianceServiceResponse.setEcsInstanceIds(context.stringValue("InnerDescribeIPv6TranslatorApplianceServiceResponse.EcsInstanceIds"));
	 
	 	return innerDescribeIPv6TranslatorApplianceServiceResponse;
	}
}
