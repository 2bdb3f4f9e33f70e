/*
 * Copies the RequestId string from the context key rooted at
 * InnerVpcDeactivateRouterInterfaceResponse into the given response object. It returns that same
 * object and reads no other field.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeactivateRouterInterfaceResponse;

public class InnerVpcDeactivateRouterInterfaceResponseUnmarshaller {

	public static InnerVpcDeactivateRouterInterfaceResponse unmarshall(InnerVpcDeactivateRouterInterfaceResponse innerVpcDeactivateRouterInterfaceResponse, UnmarshallerContext context) {
		innerVpcDeactivateRouterInterfaceResponse.setRequestId(context.stringValue("InnerVpcDeactivateRouterInterfaceResponse.RequestId"));
	 	return innerVpcDeactivateRouterInterfaceResponse;
	}
}
