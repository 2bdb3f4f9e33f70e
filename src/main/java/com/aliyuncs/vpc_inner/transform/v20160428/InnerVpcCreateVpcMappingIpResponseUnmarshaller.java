/*
 * Reads only RequestId, from the key InnerVpcCreateVpcMappingIpResponse.RequestId, into the
 * caller's response object and returns that same object. No other field of the response is
 * touched.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVpcMappingIpResponse;

public class InnerVpcCreateVpcMappingIpResponseUnmarshaller {

	public static InnerVpcCreateVpcMappingIpResponse unmarshall(InnerVpcCreateVpcMappingIpResponse innerVpcCreateVpcMappingIpResponse, UnmarshallerContext context) {
		innerVpcCreateVpcMappingIpResponse.setRequestId(context.stringValue("InnerVpcCreateVpcMappingIpResponse.RequestId"));
	 	return innerVpcCreateVpcMappingIpResponse;
	}
}
