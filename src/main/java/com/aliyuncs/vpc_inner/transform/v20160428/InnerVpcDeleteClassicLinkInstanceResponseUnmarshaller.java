/*
 * Reads the request identifier into the caller's classic-link instance delete response and returns
 * that same object unchanged otherwise.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteClassicLinkInstanceResponse;

public class InnerVpcDeleteClassicLinkInstanceResponseUnmarshaller {

	public static InnerVpcDeleteClassicLinkInstanceResponse unmarshall(InnerVpcDeleteClassicLinkInstanceResponse innerVpcDeleteClassicLinkInstanceResponse, UnmarshallerContext _ctx) {
		
		// The request identifier is the only field set, read as a string under the response-name
		// prefix.
		innerVpcDeleteClassicLinkInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcDeleteClassicLinkInstanceResponse.RequestId"));

	 	return innerVpcDeleteClassicLinkInstanceResponse;
	}
}
