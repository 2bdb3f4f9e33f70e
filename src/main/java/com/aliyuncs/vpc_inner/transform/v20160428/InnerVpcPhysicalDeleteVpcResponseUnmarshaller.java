/*
 * Populates an InnerVpcPhysicalDeleteVpcResponse from an UnmarshallerContext by reading thirteen
 * keys rooted at "InnerVpcPhysicalDeleteVpcResponse." and passing each to the matching setter,
 * then returns the same object. If this root were renamed without the reply changing too, every
 * lookup would point at keys that are not there.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcPhysicalDeleteVpcResponse;

public class InnerVpcPhysicalDeleteVpcResponseUnmarshaller {

	/**
	 * Works only on the object it is given; it builds no new response and holds no state.
	 */
	public static InnerVpcPhysicalDeleteVpcResponse unmarshall(InnerVpcPhysicalDeleteVpcResponse innerVpcPhysicalDeleteVpcResponse, UnmarshallerContext _ctx) {
		
		innerVpcPhysicalDeleteVpcResponse.setRequestId(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.RequestId"));
		// Example: a reply entry "InnerVpcPhysicalDeleteVpcResponse.Pk" holding 12345 is read by
		// longValue as a long, unlike the twelve string fields around it.
		innerVpcPhysicalDeleteVpcResponse.setPk(_ctx.longValue("InnerVpcPhysicalDeleteVpcResponse.Pk"));
		innerVpcPhysicalDeleteVpcResponse.setBid(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Bid"));
		innerVpcPhysicalDeleteVpcResponse.setHid(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Hid"));
		innerVpcPhysicalDeleteVpcResponse.setCountry(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Country"));
		innerVpcPhysicalDeleteVpcResponse.setTaskIdentifier(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.TaskIdentifier"));
		innerVpcPhysicalDeleteVpcResponse.setTaskExtraData(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.TaskExtraData"));
		innerVpcPhysicalDeleteVpcResponse.setGmtWakeup(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.GmtWakeup"));
		innerVpcPhysicalDeleteVpcResponse.setSuccess(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Success"));
		innerVpcPhysicalDeleteVpcResponse.setMessage(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Message"));
		innerVpcPhysicalDeleteVpcResponse.setLevel(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Level"));
		innerVpcPhysicalDeleteVpcResponse.setUrl(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Url"));
		innerVpcPhysicalDeleteVpcResponse.setPrompt(_ctx.stringValue("InnerVpcPhysicalDeleteVpcResponse.Prompt"));
	 
	 	return innerVpcPhysicalDeleteVpcResponse;
	}
}
