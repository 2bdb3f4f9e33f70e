/*
 * Fills the supplied InnerVpcCompleteRouteEntryInstanceIdResponse with three strings and one
 * number, then returns it. The three strings are the request id, a code and a message.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCompleteRouteEntryInstanceIdResponse;

public class InnerVpcCompleteRouteEntryInstanceIdResponseUnmarshaller {

	public static InnerVpcCompleteRouteEntryInstanceIdResponse unmarshall(InnerVpcCompleteRouteEntryInstanceIdResponse innerVpcCompleteRouteEntryInstanceIdResponse, UnmarshallerContext _ctx) {
		
		innerVpcCompleteRouteEntryInstanceIdResponse.setRequestId(_ctx.stringValue("InnerVpcCompleteRouteEntryInstanceIdResponse.RequestId"));
		innerVpcCompleteRouteEntryInstanceIdResponse.setCode(_ctx.stringValue("InnerVpcCompleteRouteEntryInstanceIdResponse.Code"));
		innerVpcCompleteRouteEntryInstanceIdResponse.setMessage(_ctx.stringValue("InnerVpcCompleteRouteEntryInstanceIdResponse.Message"));
		// CompletedCount is read with integerValue here, while the tunnel-id response in this
		// package reads its count with longValue. A change to the setter's type must follow the
		// context method used.
		innerVpcCompleteRouteEntryInstanceIdResponse.setCompletedCount(_ctx.integerValue("InnerVpcCompleteRouteEntryInstanceIdResponse.CompletedCount"));
	 
	 	return innerVpcCompleteRouteEntryInstanceIdResponse;
	}
}
