/*
 * Copies just the request ID from the unmarshaller context onto the supplied response and returns
 * that same response. No other field is set here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcNotifyCbnStatusResponse;

public class InnerVpcNotifyCbnStatusResponseUnmarshaller {

	public static InnerVpcNotifyCbnStatusResponse unmarshall(InnerVpcNotifyCbnStatusResponse innerVpcNotifyCbnStatusResponse, UnmarshallerContext _ctx) {
		
		innerVpcNotifyCbnStatusResponse.setRequestId(_ctx.stringValue("InnerVpcNotifyCbnStatusResponse.RequestId"));
	 
	 return innerVpcNotifyCbnStatusResponse;
	}
}
