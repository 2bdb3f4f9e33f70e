/*
 * Copies request id, data, code, message and success flag out of the unmarshaller context into a
 * caller-supplied ShouldDoArrearageProcessResponse and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.ShouldDoArrearageProcessResponse;

public class ShouldDoArrearageProcessResponseUnmarshaller {

	public static ShouldDoArrearageProcessResponse unmarshall(ShouldDoArrearageProcessResponse shouldDoArrearageProcessResponse, UnmarshallerContext _ctx) {
		
		// Every key here uses a lowercase field name, so it reads requestId, not RequestId.
		shouldDoArrearageProcessResponse.setRequestId(_ctx.stringValue("ShouldDoArrearageProcessResponse.requestId"));
		shouldDoArrearageProcessResponse.setData(_ctx.stringValue("ShouldDoArrearageProcessResponse.data"));
		shouldDoArrearageProcessResponse.setCode(_ctx.stringValue("ShouldDoArrearageProcessResponse.code"));
		shouldDoArrearageProcessResponse.setMessage(_ctx.stringValue("ShouldDoArrearageProcessResponse.message"));
		// Only success is converted, via booleanValue, and the other four values stay strings.
		shouldDoArrearageProcessResponse.setSuccess(_ctx.booleanValue("ShouldDoArrearageProcessResponse.success"));
	 
	 	return shouldDoArrearageProcessResponse;
	}
}
