/*
 * Fills the RequestId of an InnerVpcAddVpcAppServer response from the unmarshaller context and
 * returns the same response object it was given, now filled in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddVpcAppServerResponse;

public class InnerVpcAddVpcAppServerResponseUnmarshaller {

	public static InnerVpcAddVpcAppServerResponse unmarshall(InnerVpcAddVpcAppServerResponse innerVpcAddVpcAppServerResponse, UnmarshallerContext context) {
		
		innerVpcAddVpcAppServerResponse.setRequestId(context.stringValue("InnerVpcAddVpcAppServerResponse.RequestId"));

	 	return innerVpcAddVpcAppServerResponse;
	}
}
