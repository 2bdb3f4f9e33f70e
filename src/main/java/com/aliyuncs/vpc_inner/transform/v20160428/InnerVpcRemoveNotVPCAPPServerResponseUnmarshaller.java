/*
 * Sets the request ID of a response for removing a non-VPC app server, read from the context at
 * InnerVpcRemoveNotVPCAPPServerResponse.RequestId, and returns that response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRemoveNotVPCAPPServerResponse;

public class InnerVpcRemoveNotVPCAPPServerResponseUnmarshaller {

	public static InnerVpcRemoveNotVPCAPPServerResponse unmarshall(InnerVpcRemoveNotVPCAPPServerResponse innerVpcRemoveNotVPCAPPServerResponse, UnmarshallerContext context) {
		innerVpcRemoveNotVPCAPPServerResponse.setRequestId(context.stringValue("InnerVpcRemoveNotVPCAPPServerResponse.RequestId"));
	 	return innerVpcRemoveNotVPCAPPServerResponse;
	}
}
