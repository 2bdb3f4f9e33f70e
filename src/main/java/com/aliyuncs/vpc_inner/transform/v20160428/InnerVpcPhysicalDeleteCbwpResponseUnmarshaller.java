/*
 * Copies thirteen values from the unmarshaller context onto the response passed in and returns
 * that same object. One value is read as a long, and all the others, the success field included,
 * are read as strings. Each key is the response name, a dot and the field name, so every read is a
 * flat lookup with no nested objects.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcPhysicalDeleteCbwpResponse;

public class InnerVpcPhysicalDeleteCbwpResponseUnmarshaller {

	public static InnerVpcPhysicalDeleteCbwpResponse unmarshall(InnerVpcPhysicalDeleteCbwpResponse innerVpcPhysicalDeleteCbwpResponse, UnmarshallerContext _ctx) {
		
		innerVpcPhysicalDeleteCbwpResponse.setRequestId(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.RequestId"));
		// Pk is the one value read through longValue into a numeric setter.
		innerVpcPhysicalDeleteCbwpResponse.setPk(_ctx.longValue("InnerVpcPhysicalDeleteCbwpResponse.Pk"));
		innerVpcPhysicalDeleteCbwpResponse.setBid(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Bid"));
		innerVpcPhysicalDeleteCbwpResponse.setHid(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Hid"));
		innerVpcPhysicalDeleteCbwpResponse.setCountry(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Country"));
		innerVpcPhysicalDeleteCbwpResponse.setTaskIdentifier(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.TaskIdentifier"));
		innerVpcPhysicalDeleteCbwpResponse.setTaskExtraData(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.TaskExtraData"));
		// GmtWakeup is kept as a string, and no date parsing happens here.
		innerVpcPhysicalDeleteCbwpResponse.setGmtWakeup(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.GmtWakeup"));
		// Success is read as a string, not a boolean, so it holds the raw text.
		innerVpcPhysicalDeleteCbwpResponse.setSuccess(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Success"));
		innerVpcPhysicalDeleteCbwpResponse.setMessage(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Message"));
		innerVpcPhysicalDeleteCbwpResponse.setLevel(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Level"));
		innerVpcPhysicalDeleteCbwpResponse.setUrl(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Url"));
		innerVpcPhysicalDeleteCbwpResponse.setPrompt(_ctx.stringValue("InnerVpcPhysicalDeleteCbwpResponse.Prompt"));
	 
	 return innerVpcPhysicalDeleteCbwpResponse;
	}
}
