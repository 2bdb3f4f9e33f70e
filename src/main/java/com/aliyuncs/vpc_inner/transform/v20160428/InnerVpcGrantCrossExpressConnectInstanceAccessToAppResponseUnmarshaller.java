/*
 * Sets only the request id on the supplied grant-access response from the context and returns that
 * same object; no other field of the response is touched here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcGrantCrossExpressConnectInstanceAccessToAppResponse;

public class InnerVpcGrantCrossExpressConnectInstanceAccessToAppResponseUnmarshaller {

	public static InnerVpcGrantCrossExpressConnectInstanceAccessToAppResponse unmarshall(InnerVpcGrantCrossExpressConnectInstanceAccessToAppResponse innerVpcGrantCrossExpressConnectInstanceAccessToAppResponse, UnmarshallerContext context) {
		innerVpcGrantCrossExpressConnectInstanceAccessToAppResponse.setRequestId(context.stringValue("InnerVpcGrantCrossExpressConnectInstanceAccessToAppResponse.RequestId"));
	 
	 	return innerVpcGrantCrossExpressConnectInstanceAccessToAppResponse;
	}
}
