/*
 * Fills the supplied response with thirteen values read from the unmarshaller context and returns
 * the same instance. Each value sits under a single-level key built from the response name and the
 * field name. Pk is the only numeric read, via longValue; every other field, Success among them,
 * goes through stringValue.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcPhysicalDeleteEipResponse;

public class InnerVpcPhysicalDeleteEipResponseUnmarshaller {

	public static InnerVpcPhysicalDeleteEipResponse unmarshall(InnerVpcPhysicalDeleteEipResponse innerVpcPhysicalDeleteEipResponse, UnmarshallerContext _ctx) {
		
		// Both arguments must be non-null, as this first line dereferences each of them.
		innerVpcPhysicalDeleteEipResponse.setRequestId(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.RequestId"));
		innerVpcPhysicalDeleteEipResponse.setPk(_ctx.longValue("InnerVpcPhysicalDeleteEipResponse.Pk"));
		innerVpcPhysicalDeleteEipResponse.setBid(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Bid"));
		innerVpcPhysicalDeleteEipResponse.setHid(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Hid"));
		innerVpcPhysicalDeleteEipResponse.setCountry(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Country"));
		innerVpcPhysicalDeleteEipResponse.setTaskIdentifier(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.TaskIdentifier"));
		// TaskExtraData is stored as one opaque string with no parsing.
		innerVpcPhysicalDeleteEipResponse.setTaskExtraData(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.TaskExtraData"));
		innerVpcPhysicalDeleteEipResponse.setGmtWakeup(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.GmtWakeup"));
		// Success is a string here, not a boolean flag.
		innerVpcPhysicalDeleteEipResponse.setSuccess(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Success"));
		innerVpcPhysicalDeleteEipResponse.setMessage(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Message"));
		innerVpcPhysicalDeleteEipResponse.setLevel(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Level"));
		innerVpcPhysicalDeleteEipResponse.setUrl(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Url"));
		innerVpcPhysicalDeleteEipResponse.setPrompt(_ctx.stringValue("InnerVpcPhysicalDeleteEipResponse.Prompt"));
	 
	 return innerVpcPhysicalDeleteEipResponse;
	}
}
