/*
 * Reads the request ID for an app-server removal from its context key into the given response and
 * returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRemoveVPCAPPServerResponse;

public class InnerVpcRemoveVPCAPPServerResponseUnmarshaller {

	public static InnerVpcRemoveVPCAPPServerResponse unmarshall(InnerVpcRemoveVPCAPPServerResponse innerVpcRemoveVPCAPPServerResponse, UnmarshallerContext context) {
		innerVpcRemoveVPCAPPServerResponse.setRequestId(context.stringValue("InnerVpcRemoveVPCAPPServerResponse.RequestId"));
	 	return innerVpcRemoveVPCAPPServerResponse;
	}
}
