/*
 * Reads the request id and three traffic thresholds from an UnmarshallerContext into the supplied
 * response, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcGetIpThresholdResponse;

public class InnerVpcGetIpThresholdResponseUnmarshaller {

	public static InnerVpcGetIpThresholdResponse unmarshall(InnerVpcGetIpThresholdResponse innerVpcGetIpThresholdResponse, UnmarshallerContext context) {
		innerVpcGetIpThresholdResponse.setRequestId(context.stringValue("InnerVpcGetIpThresholdResponse.RequestId"));
		// CleanPps, CleanBps and BlackHoleBps are all read with longValue.
		innerVpcGetIpThresholdResponse.setCleanPps(context.longValue("InnerVpcGetIpThresholdResponse.CleanPps"));
		innerVpcGetIpThresholdResponse.setCleanBps(context.longValue("InnerVpcGetIpThresholdResponse.CleanBps"));
		innerVpcGetIpThresholdResponse.setBlackHoleBps(context.longValue("InnerVpcGetIpThresholdResponse.BlackHoleBps"));
	 
	 	return innerVpcGetIpThresholdResponse;
	}
}
