/*
 * Reads the request ID and the AppId returned for an app registration from the context into the
 * given response, and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRegisterAppResponse;

public class InnerVpcRegisterAppResponseUnmarshaller {

	public static InnerVpcRegisterAppResponse unmarshall(InnerVpcRegisterAppResponse innerVpcRegisterAppResponse, UnmarshallerContext context) {
		innerVpcRegisterAppResponse.setRequestId(context.stringValue("InnerVpcRegisterAppResponse.RequestId"));
		innerVpcRegisterAppResponse.setAppId(context.stringValue("InnerVpcRegisterAppResponse.AppId"));
	 	return innerVpcRegisterAppResponse;
	}
}
