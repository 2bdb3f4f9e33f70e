/*
 * Sets RequestId and VSwitchId, both read as strings from keys rooted at
 * InnerVpcCreateVSwitchResponse, on the caller's response object. It then hands that same object
 * back and reads nothing nested or repeated.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVSwitchResponse;

public class InnerVpcCreateVSwitchResponseUnmarshaller {

	public static InnerVpcCreateVSwitchResponse unmarshall(InnerVpcCreateVSwitchResponse innerVpcCreateVSwitchResponse, UnmarshallerContext context) {
		innerVpcCreateVSwitchResponse.setRequestId(context.stringValue("InnerVpcCreateVSwitchResponse.RequestId"));
		innerVpcCreateVSwitchResponse.setVSwitchId(context.stringValue("InnerVpcCreateVSwitchResponse.VSwitchId"));
	 	return innerVpcCreateVSwitchResponse;
	}
}
