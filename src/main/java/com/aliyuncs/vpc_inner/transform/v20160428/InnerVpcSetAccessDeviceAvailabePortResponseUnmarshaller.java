/*
 * Fills a caller-supplied InnerVpcSetAccessDeviceAvailabePortResponse from an unmarshaller context
 * with its request id, success flag, HTTP status code and message, then returns the same instance
 * rather than a new one.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcSetAccessDeviceAvailabePortResponse;

public class InnerVpcSetAccessDeviceAvailabePortResponseUnmarshaller {

	public static InnerVpcSetAccessDeviceAvailabePortResponse unmarshall(InnerVpcSetAccessDeviceAvailabePortResponse innerVpcSetAccessDeviceAvailabePortResponse, UnmarshallerContext _ctx) {
		
		innerVpcSetAccessDeviceAvailabePortResponse.setRequestId(_ctx.stringValue("InnerVpcSetAccessDeviceAvailabePortResponse.RequestId"));
		innerVpcSetAccessDeviceAvailabePortResponse.setSuccess(_ctx.booleanValue("InnerVpcSetAccessDeviceAvailabePortResponse.Success"));
		// HttpStatusCode is read with stringValue here, so the setter receives the text form, not
		// a parsed integer.
		innerVpcSetAccessDeviceAvailabePortResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcSetAccessDeviceAvailabePortResponse.HttpStatusCode"));
		innerVpcSetAccessDeviceAvailabePortResponse.setMessage(_ctx.stringValue("InnerVpcSetAccessDeviceAvailabePortResponse.Message"));
	 
	 	return innerVpcSetAccessDeviceAvailabePortResponse;
	}
}
