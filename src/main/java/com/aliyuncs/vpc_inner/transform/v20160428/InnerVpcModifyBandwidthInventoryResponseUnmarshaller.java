/*
 * Fills four string fields (request id, code, message and description) from the unmarshaller
 * context into the caller's response object, then returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyBandwidthInventoryResponse;

public class InnerVpcModifyBandwidthInventoryResponseUnmarshaller {

	public static InnerVpcModifyBandwidthInventoryResponse unmarshall(InnerVpcModifyBandwidthInventoryResponse innerVpcModifyBandwidthInventoryResponse, UnmarshallerContext context) {
		innerVpcModifyBandwidthInventoryResponse.setRequestId(context.stringValue("InnerVpcModifyBandwidthInventoryResponse.RequestId"));
		innerVpcModifyBandwidthInventoryResponse.setCode(context.stringValue("InnerVpcModifyBandwidthInventoryResponse.Code"));
		innerVpcModifyBandwidthInventoryResponse.setMessage(context.stringValue("InnerVpcModifyBandwidthInventoryResponse.Message"));
		// This key ends in lowercase desc, unlike the capitalised names of the other fields, and
		// lookups match this exact string.
		innerVpcModifyBandwidthInventoryResponse.setDesc(context.stringValue("InnerVpcModifyBandwidthInventoryResponse.desc"));

	 	return innerVpcModifyBandwidthInventoryResponse;
	}
}
