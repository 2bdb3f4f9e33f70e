/*
 * Copies thirteen values out of an UnmarshallerContext into a supplied
 * InnerVpcPhysicalDeleteGAResponse through its setters and returns that same object. Each value is
 * looked up by a flat key made of the root "InnerVpcPhysicalDeleteGAResponse." plus the field
 * name, so the context must already hold the parsed reply under that root.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcPhysicalDeleteGAResponse;

public class InnerVpcPhysicalDeleteGAResponseUnmarshaller {

	/**
	 * The caller creates the response and passes it in. The method writes into that object in
	 * place rather than building a new one, and it keeps no state between calls.
	 */
	public static InnerVpcPhysicalDeleteGAResponse unmarshall(InnerVpcPhysicalDeleteGAResponse innerVpcPhysicalDeleteGAResponse, UnmarshallerContext _ctx) {
		
		innerVpcPhysicalDeleteGAResponse.setRequestId(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.RequestId"));
		// Pk is the only value read with longValue. The other twelve are read as strings, Success
		// included, so no boolean parsing happens here.
		innerVpcPhysicalDeleteGAResponse.setPk(_ctx.longValue("InnerVpcPhysicalDeleteGAResponse.Pk"));
		innerVpcPhysicalDeleteGAResponse.setBid(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Bid"));
		innerVpcPhysicalDeleteGAResponse.setHid(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Hid"));
		innerVpcPhysicalDeleteGAResponse.setCountry(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Country"));
		innerVpcPhysicalDeleteGAResponse.setTaskIdentifier(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.TaskIdentifier"));
		innerVpcPhysicalDeleteGAResponse.setTaskExtraData(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.TaskExtraData"));
		innerVpcPhysicalDeleteGAResponse.setGmtWakeup(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.GmtWakeup"));
		innerVpcPhysicalDeleteGAResponse.setSuccess(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Success"));
		innerVpcPhysicalDeleteGAResponse.setMessage(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Message"));
		innerVpcPhysicalDeleteGAResponse.setLevel(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Level"));
		innerVpcPhysicalDeleteGAResponse.setUrl(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Url"));
		innerVpcPhysicalDeleteGAResponse.setPrompt(_ctx.stringValue("InnerVpcPhysicalDeleteGAResponse.Prompt"));
	 
	 	return innerVpcPhysicalDeleteGAResponse;
	}
}
