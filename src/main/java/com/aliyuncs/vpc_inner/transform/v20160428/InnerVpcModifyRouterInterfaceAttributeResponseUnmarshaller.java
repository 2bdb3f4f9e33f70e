/*
 * Reads the request id from the context under the dotted key for this response, sets it on the
 * caller's object and returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyRouterInterfaceAttributeResponse;

public class InnerVpcModifyRouterInterfaceAttributeResponseUnmarshaller {

	public static InnerVpcModifyRouterInterfaceAttributeResponse unmarshall(InnerVpcModifyRouterInterfaceAttributeResponse innerVpcModifyRouterInterfaceAttributeResponse, UnmarshallerContext context) {
		innerVpcModifyRouterInterfaceAttributeResponse.setRequestId(context.stringValue("InnerVpcModifyRouterInterfaceAttributeResponse.RequestId"));

	 	return innerVpcModifyRouterInterfaceAttributeResponse;
	}
}
