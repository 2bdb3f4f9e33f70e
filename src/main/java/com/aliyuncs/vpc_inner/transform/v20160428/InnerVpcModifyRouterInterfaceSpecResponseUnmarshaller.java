/*
 * Sets the request id and the spec value, both read as strings from the context by dotted key, on
 * the given response, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyRouterInterfaceSpecResponse;

public class InnerVpcModifyRouterInterfaceSpecResponseUnmarshaller {

	public static InnerVpcModifyRouterInterfaceSpecResponse unmarshall(InnerVpcModifyRouterInterfaceSpecResponse innerVpcModifyRouterInterfaceSpecResponse, UnmarshallerContext context) {
		innerVpcModifyRouterInterfaceSpecResponse.setRequestId(context.stringValue("InnerVpcModifyRouterInterfaceSpecResponse.RequestId"));
		// The spec is copied as the string read, with no check against any set of allowed values.
		innerVpcModifyRouterInterfaceSpecResponse.setSpec(context.stringValue("InnerVpcModifyRouterInterfaceSpecResponse.Spec"));

	 	return innerVpcModifyRouterInterfaceSpecResponse;
	}
}
