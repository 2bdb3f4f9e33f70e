/*
 * Fills a bandwidth-inventory creation response with four string fields read from an
 * UnmarshallerContext by dotted keys under the response's root name, then returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateBandwidthInventoryResponse;

public class InnerVpcCreateBandwidthInventoryResponseUnmarshaller {

	public static InnerVpcCreateBandwidthInventoryResponse unmarshall(InnerVpcCreateBandwidthInventoryResponse innerVpcCreateBandwidthInventoryResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateBandwidthInventoryResponse.setRequestId(_ctx.stringValue("InnerVpcCreateBandwidthInventoryResponse.RequestId"));
		innerVpcCreateBandwidthInventoryResponse.setCode(_ctx.stringValue("InnerVpcCreateBandwidthInventoryResponse.Code"));
		innerVpcCreateBandwidthInventoryResponse.setMessage(_ctx.stringValue("InnerVpcCreateBandwidthInventoryResponse.Message"));
		// This key ends in lowercase desc while the other keys are capitalized. The lookup uses
		// the exact text, so the key must keep the spelling the reply uses.
		innerVpcCreateBandwidthInventoryResponse.setDesc(_ctx.stringValue("InnerVpcCreateBandwidthInventoryResponse.desc"));
	 
	 	return innerVpcCreateBandwidthInventoryResponse;
	}
}
