/*
 * Sets only the request id on the given VGW VIP modify response, from the key
 * "InnerPEToolModifyRouterInterfaceConnectionVgwVipResponse.RequestId", and returns the same
 * object; no other field is read.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerPEToolModifyRouterInterfaceConnectionVgwVipResponse;

public class InnerPEToolModifyRouterInterfaceConnectionVgwVipResponseUnmarshaller {

	public static InnerPEToolModifyRouterInterfaceConnectionVgwVipResponse unmarshall(InnerPEToolModifyRouterInterfaceConnectionVgwVipResponse innerPEToolModifyRouterInterfaceConnectionVgwVipResponse, UnmarshallerContext context) {
		innerPEToolModifyRouterInterfaceConnectionVgwVipResponse.setRequestId(context.stringValue("InnerPEToolModifyRouterInterfaceConnectionVgwVipResponse.RequestId"));
	 
	 	return innerPEToolModifyRouterInterfaceConnectionVgwVipResponse;
	}
}
