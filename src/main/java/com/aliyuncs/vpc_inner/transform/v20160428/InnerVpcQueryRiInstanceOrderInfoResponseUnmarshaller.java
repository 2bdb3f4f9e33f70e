/*
 * Fills a reserved-instance order info response from an UnmarshallerContext and returns the same
 * object. It makes five flat lookups and has no lists.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryRiInstanceOrderInfoResponse;

public class InnerVpcQueryRiInstanceOrderInfoResponseUnmarshaller {

	public static InnerVpcQueryRiInstanceOrderInfoResponse unmarshall(InnerVpcQueryRiInstanceOrderInfoResponse innerVpcQueryRiInstanceOrderInfoResponse, UnmarshallerContext context) {
		innerVpcQueryRiInstanceOrderInfoResponse.setRequestId(context.stringValue("InnerVpcQueryRiInstanceOrderInfoResponse.RequestId"));
		// Success is read with booleanValue; the rest of the fields are strings.
		innerVpcQueryRiInstanceOrderInfoResponse.setSuccess(context.booleanValue("InnerVpcQueryRiInstanceOrderInfoResponse.Success"));
		// HttpStatusCode is read as a string here, whereas the Ubsms response reads the same-named
		// field as an integer.
		innerVpcQueryRiInstanceOrderInfoResponse.setHttpStatusCode(context.stringValue("InnerVpcQueryRiInstanceOrderInfoResponse.HttpStatusCode"));
		innerVpcQueryRiInstanceOrderInfoResponse.setMessage(context.stringValue("InnerVpcQueryRiInstanceOrderInfoResponse.Message"));
		// The order info is stored as one string and is not split into separate fields.
		innerVpcQueryRiInstanceOrderInfoResponse.setRiInstanceOrderInfo(context.stringValue("InnerVpcQueryRiInstanceOrderInfoResponse.RiInstanceOrderInfo"));
	
	 return innerVpcQueryRiInstanceOrderInfoResponse;
	}
}
