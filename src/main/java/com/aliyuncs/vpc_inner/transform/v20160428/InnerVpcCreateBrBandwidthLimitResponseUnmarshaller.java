/*
 * Fills a Br bandwidth-limit creation response with only its request id, read as a string by the
 * dotted key under the response's root name, and returns the same object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateBrBandwidthLimitResponse;

public class InnerVpcCreateBrBandwidthLimitResponseUnmarshaller {

	public static InnerVpcCreateBrBandwidthLimitResponse unmarshall(InnerVpcCreateBrBandwidthLimitResponse innerVpcCreateBrBandwidthLimitResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateBrBandwidthLimitResponse.setRequestId(_ctx.stringValue("InnerVpcCreateBrBandwidthLimitResponse.RequestId"));
	 
	 	return innerVpcCreateBrBandwidthLimitResponse;
	}
}
