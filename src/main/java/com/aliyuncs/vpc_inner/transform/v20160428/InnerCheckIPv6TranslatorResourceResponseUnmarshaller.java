/*
 * Copies a success flag and two string fields of an IPv6 translator resource check into the
 * caller's response and returns it; no request id is read.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCheckIPv6TranslatorResourceResponse;

public class InnerCheckIPv6TranslatorResourceResponseUnmarshaller {

	public static InnerCheckIPv6TranslatorResourceResponse unmarshall(InnerCheckIPv6TranslatorResourceResponse innerCheckIPv6TranslatorResourceResponse, UnmarshallerContext _ctx) {
		
		// The keys success, pk and bid are lower case and are passed exactly as written.
		innerCheckIPv6TranslatorResourceResponse.setSuccess(_ctx.booleanValue("InnerCheckIPv6TranslatorResourceResponse.success"));
		innerCheckIPv6TranslatorResourceResponse.setPk(_ctx.stringValue("InnerCheckIPv6TranslatorResourceResponse.pk"));
		innerCheckIPv6TranslatorResourceResponse.setBid(_ctx.stringValue("InnerCheckIPv6TranslatorResourceResponse.bid"));
	 
	 	return innerCheckIPv6TranslatorResourceResponse;
	}
}
