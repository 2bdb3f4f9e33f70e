/*
 * Handles the response to revoking an app's access to a cross Express Connect instance. Only the
 * request ID is read from the context, under a key prefixed with the full response name, and set
 * on the given object, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponse;

public class InnerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponseUnmarshaller {

	public static InnerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponse unmarshall(InnerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponse innerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponse, UnmarshallerContext context) {
		innerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponse.setRequestId(context.stringValue("InnerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponse.RequestId"));
	 	return innerVpcRevokeCrossExpressConnectInstanceAccessFromAppResponse;
	}
}
