/*
 * Fills a classic-link instance creation response with only its request id, read as a string by a
 * dotted key under the response's root name, and returns the object passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateClassicLinkInstanceResponse;

public class InnerVpcCreateClassicLinkInstanceResponseUnmarshaller {

	public static InnerVpcCreateClassicLinkInstanceResponse unmarshall(InnerVpcCreateClassicLinkInstanceResponse innerVpcCreateClassicLinkInstanceResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateClassicLinkInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcCreateClassicLinkInstanceResponse.RequestId"));
	 
	 	return innerVpcCreateClassicLinkInstanceResponse;
	}
}
