/*
 * Reads the RequestId and the IsNeed boolean of a check-need-default-VSwitch reply from the
 * context into the given response, using keys rooted at "InnerVpcCheckNeedDefaultVSwitchResponse",
 * and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCheckNeedDefaultVSwitchResponse;

public class InnerVpcCheckNeedDefaultVSwitchResponseUnmarshaller {

	public static InnerVpcCheckNeedDefaultVSwitchResponse unmarshall(InnerVpcCheckNeedDefaultVSwitchResponse innerVpcCheckNeedDefaultVSwitchResponse, UnmarshallerContext context) {
		
		innerVpcCheckNeedDefaultVSwitchResponse.setRequestId(context.stringValue("InnerVpcCheckNeedDefaultVSwitchResponse.RequestId"));
		innerVpcCheckNeedDefaultVSwitchResponse.setIsNeed(context.booleanValue("InnerVpcCheckNeedDefaultVSwitchResponse.IsNeed"));
	 
	 	return innerVpcCheckNeedDefaultVSwitchResponse;
	}
}
