/*
 * Reads only the request ID from the unmarshaller context, stores it on the response passed in,
 * and returns that same object. No other field of the response is filled here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcNotifyAssociatedInstanceStatusResponse;

public class InnerVpcNotifyAssociatedInstanceStatusResponseUnmarshaller {

	public static InnerVpcNotifyAssociatedInstanceStatusResponse unmarshall(InnerVpcNotifyAssociatedInstanceStatusResponse innerVpcNotifyAssociatedInstanceStatusResponse, UnmarshallerContext _ctx) {
		
		innerVpcNotifyAssociatedInstanceStatusResponse.setRequestId(_ctx.stringValue("InnerVpcNotifyAssociatedInstanceStatusResponse.RequestId"));
	 
	 return innerVpcNotifyAssociatedInstanceStatusResponse;
	}
}
