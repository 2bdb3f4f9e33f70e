/*
 * Fills a check-create-default-VSwitch reply with its RequestId string and its CheckResult
 * boolean, both looked up under "InnerVpcCheckCreateDefaultVSwitchResponse", and returns the same
 * response object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCheckCreateDefaultVSwitchResponse;

public class InnerVpcCheckCreateDefaultVSwitchResponseUnmarshaller {

	public static InnerVpcCheckCreateDefaultVSwitchResponse unmarshall(InnerVpcCheckCreateDefaultVSwitchResponse innerVpcCheckCreateDefaultVSwitchResponse, UnmarshallerContext context) {
		
		innerVpcCheckCreateDefaultVSwitchResponse.setRequestId(context.stringValue("InnerVpcCheckCreateDefaultVSwitchResponse.RequestId"));
		innerVpcCheckCreateDefaultVSwitchResponse.setCheckResult(context.booleanValue("InnerVpcCheckCreateDefaultVSwitchResponse.CheckResult"));
	 
	 	return innerVpcCheckCreateDefaultVSwitchResponse;
	}
}
