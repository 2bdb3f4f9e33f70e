/*
 * Copies only RequestId from the context into the supplied
 * InnerVpcConvertRouterInterfaceToYunMarketResponse. It then returns that same instance to the
 * caller.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcConvertRouterInterfaceToYunMarketResponse;

public class InnerVpcConvertRouterInterfaceToYunMarketResponseUnmarshaller {

	public static InnerVpcConvertRouterInterfaceToYunMarketResponse unmarshall(InnerVpcConvertRouterInterfaceToYunMarketResponse innerVpcConvertRouterInterfaceToYunMarketResponse, UnmarshallerContext _ctx) {
		
		innerVpcConvertRouterInterfaceToYunMarketResponse.setRequestId(_ctx.stringValue("InnerVpcConvertRouterInterfaceToYunMarketResponse.RequestId"));
	 
	 	return innerVpcConvertRouterInterfaceToYunMarketResponse;
	}
}
