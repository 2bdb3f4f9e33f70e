/*
 * Copies the request identifier, Code and Message from the reply into the caller's ECS inner
 * instance delete response, then returns the object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteEcsInnerInstanceResponse;

public class InnerVpcDeleteEcsInnerInstanceResponseUnmarshaller {

	public static InnerVpcDeleteEcsInnerInstanceResponse unmarshall(InnerVpcDeleteEcsInnerInstanceResponse deleteEcsInnerInstanceResponse, UnmarshallerContext context) {
		deleteEcsInnerInstanceResponse.setRequestId(context.stringValue("InnerVpcDeleteEcsInnerInstanceResponse.RequestId"));
		// Code and Message are read as strings; a reply that reports an error stores its code here
		// as text.
		deleteEcsInnerInstanceResponse.setCode(context.stringValue("InnerVpcDeleteEcsInnerInstanceResponse.Code"));
		deleteEcsInnerInstanceResponse.setMessage(context.stringValue("InnerVpcDeleteEcsInnerInstanceResponse.Message"));
		return deleteEcsInnerInstanceResponse;
	}
}
