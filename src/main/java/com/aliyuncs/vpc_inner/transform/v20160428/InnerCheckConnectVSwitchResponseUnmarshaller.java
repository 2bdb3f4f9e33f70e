/*
 * Copies the request id and a boolean permission flag from a switch connection check into the
 * caller's response and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCheckConnectVSwitchResponse;

public class InnerCheckConnectVSwitchResponseUnmarshaller {

	public static InnerCheckConnectVSwitchResponse unmarshall(InnerCheckConnectVSwitchResponse innerCheckConnectVSwitchResponse, UnmarshallerContext _ctx) {
		
		innerCheckConnectVSwitchResponse.setRequestId(_ctx.stringValue("InnerCheckConnectVSwitchResponse.RequestId"));
		// This key uses lower-case isAllowed, unlike RequestId above, and is passed exactly as
		// written.
		innerCheckConnectVSwitchResponse.setIsAllowed(_ctx.booleanValue("InnerCheckConnectVSwitchResponse.isAllowed"));
	 
	 	return innerCheckConnectVSwitchResponse;
	}
}
