/*
 * Fills a caller-supplied InnerVpnSubscribeSpModifyProductResponse from the unmarshaller context
 * with request id, data, code, success flag and message, and returns the same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpnSubscribeSpModifyProductResponse;

public class InnerVpnSubscribeSpModifyProductResponseUnmarshaller {

	public static InnerVpnSubscribeSpModifyProductResponse unmarshall(InnerVpnSubscribeSpModifyProductResponse innerVpnSubscribeSpModifyProductResponse, UnmarshallerContext _ctx) {
		
		// Every key here uses a lowercase field name, including requestId, unlike the capitalised
		// RequestId used in other responses.
		innerVpnSubscribeSpModifyProductResponse.setRequestId(_ctx.stringValue("InnerVpnSubscribeSpModifyProductResponse.requestId"));
		// Data is taken as a plain string, and no structure inside it is parsed here.
		innerVpnSubscribeSpModifyProductResponse.setData(_ctx.stringValue("InnerVpnSubscribeSpModifyProductResponse.data"));
		innerVpnSubscribeSpModifyProductResponse.setCode(_ctx.stringValue("InnerVpnSubscribeSpModifyProductResponse.code"));
		innerVpnSubscribeSpModifyProductResponse.setSuccess(_ctx.booleanValue("InnerVpnSubscribeSpModifyProductResponse.success"));
		innerVpnSubscribeSpModifyProductResponse.setMessage(_ctx.stringValue("InnerVpnSubscribeSpModifyProductResponse.message"));
	 
	 	return innerVpnSubscribeSpModifyProductResponse;
	}
}
