/*
 * Writes the request identifier, Code and Message from the reply into the caller's NC delete
 * response and returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteNcResponse;

public class InnerVpcDeleteNcResponseUnmarshaller {

	public static InnerVpcDeleteNcResponse unmarshall(InnerVpcDeleteNcResponse deleteNcResponse, UnmarshallerContext context) {
		
		deleteNcResponse.setRequestId(context.stringValue("InnerVpcDeleteNcResponse.RequestId"));
		// Code and Message are read as strings under the response-name prefix, and their order
		// does not matter.
		deleteNcResponse.setCode(context.stringValue("InnerVpcDeleteNcResponse.Code"));
		deleteNcResponse.setMessage(context.stringValue("InnerVpcDeleteNcResponse.Message"));
	 	return deleteNcResponse;
	}
}
