/*
 * Copies the request id from the parsed response context onto the caller's response object,
 * changes no other field, and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyRouterInterfaceConnectionVgwVipResponse;

public class InnerVpcModifyRouterInterfaceConnectionVgwVipResponseUnmarshaller {

	public static InnerVpcModifyRouterInterfaceConnectionVgwVipResponse unmarshall(InnerVpcModifyRouterInterfaceConnectionVgwVipResponse innerVpcModifyRouterInterfaceConnectionVgwVipResponse, UnmarshallerContext context) {
		innerVpcModifyRouterInterfaceConnectionVgwVipResponse.setRequestId(context.stringValue("InnerVpcModifyRouterInterfaceConnectionVgwVipResponse.RequestId"));

	 	return innerVpcModifyRouterInterfaceConnectionVgwVipResponse;
	}
}
