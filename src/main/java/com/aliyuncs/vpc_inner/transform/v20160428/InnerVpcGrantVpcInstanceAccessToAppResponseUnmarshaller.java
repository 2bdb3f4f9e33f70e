/*
 * Copies just the request id from the context onto the supplied grant-access response and returns
 * it unchanged otherwise.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcGrantVpcInstanceAccessToAppResponse;

public class InnerVpcGrantVpcInstanceAccessToAppResponseUnmarshaller {

	public static InnerVpcGrantVpcInstanceAccessToAppResponse unmarshall(InnerVpcGrantVpcInstanceAccessToAppResponse innerVpcGrantVpcInstanceAccessToAppResponse, UnmarshallerContext context) {
		innerVpcGrantVpcInstanceAccessToAppResponse.setRequestId(context.stringValue("InnerVpcGrantVpcInstanceAccessToAppResponse.RequestId"));
	 
	 	return innerVpcGrantVpcInstanceAccessToAppResponse;
	}
}
