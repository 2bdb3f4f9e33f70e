/*
 * Fills an Nc creation response with its request id, code and message, each read as a string by a
 * dotted key under the response's root name, and returns the object passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateNcResponse;

public class InnerVpcCreateNcResponseUnmarshaller {

	public static InnerVpcCreateNcResponse unmarshall(InnerVpcCreateNcResponse innerVpcCreateNcResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateNcResponse.setRequestId(_ctx.stringValue("InnerVpcCreateNcResponse.RequestId"));
		innerVpcCreateNcResponse.setCode(_ctx.stringValue("InnerVpcCreateNcResponse.Code"));
		innerVpcCreateNcResponse.setMessage(_ctx.stringValue("InnerVpcCreateNcResponse.Message"));
	 
	 	return innerVpcCreateNcResponse;
	}
}
