/*
 * Copies the request id and an available count into the caller's response and returns that same
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCountAvailableDhParamsResponse;

public class InnerCountAvailableDhParamsResponseUnmarshaller {

	public static InnerCountAvailableDhParamsResponse unmarshall(InnerCountAvailableDhParamsResponse innerCountAvailableDhParamsResponse, UnmarshallerContext _ctx) {
		
		innerCountAvailableDhParamsResponse.setRequestId(_ctx.stringValue("InnerCountAvailableDhParamsResponse.RequestId"));
		// The count is read with integerValue, unlike the long-valued counters read elsewhere in
		// the document.
		innerCountAvailableDhParamsResponse.setAvailableCount(_ctx.integerValue("InnerCountAvailableDhParamsResponse.AvailableCount"));
	 
	 	return innerCountAvailableDhParamsResponse;
	}
}
