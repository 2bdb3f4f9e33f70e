/*
 * Fills an access-point creation response from an UnmarshallerContext by reading five dotted keys
 * under the response's root name, then returns the same object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateAccessPointResponse;

public class InnerVpcCreateAccessPointResponseUnmarshaller {

	public static InnerVpcCreateAccessPointResponse unmarshall(InnerVpcCreateAccessPointResponse innerVpcCreateAccessPointResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateAccessPointResponse.setRequestId(_ctx.stringValue("InnerVpcCreateAccessPointResponse.RequestId"));
		// Success is read as a boolean while HttpStatusCode stays a string, so each reader here
		// matches its setter's type.
		innerVpcCreateAccessPointResponse.setSuccess(_ctx.booleanValue("InnerVpcCreateAccessPointResponse.Success"));
		innerVpcCreateAccessPointResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcCreateAccessPointResponse.HttpStatusCode"));
		innerVpcCreateAccessPointResponse.setMessage(_ctx.stringValue("InnerVpcCreateAccessPointResponse.Message"));
		innerVpcCreateAccessPointResponse.setAccessPoint(_ctx.stringValue("InnerVpcCreateAccessPointResponse.AccessPoint"));
	 
	 	return innerVpcCreateAccessPointResponse;
	}
}
