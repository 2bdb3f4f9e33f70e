/*
 * Fills a caller-supplied InnerVpcPhysicalDeletePConnResponse with thirteen values taken from an
 * UnmarshallerContext and hands the same instance back. Keys are flat paths under
 * "InnerVpcPhysicalDeletePConnResponse.", so the context must have been loaded with a reply that
 * uses that root name. The field set matches the GA and Vpc delete unmarshallers and differs only
 * in that prefix.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcPhysicalDeletePConnResponse;

public class InnerVpcPhysicalDeletePConnResponseUnmarshaller {

	/**
	 * Static and stateless, so no other method has to be called before or after it.
	 */
	public static InnerVpcPhysicalDeletePConnResponse unmarshall(InnerVpcPhysicalDeletePConnResponse innerVpcPhysicalDeletePConnResponse, UnmarshallerContext _ctx) {
		
		innerVpcPhysicalDeletePConnResponse.setRequestId(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.RequestId"));
		// Pk goes through longValue while the other twelve values stay strings. GmtWakeup is also
		// kept as text, with no date parsing.
		innerVpcPhysicalDeletePConnResponse.setPk(_ctx.longValue("InnerVpcPhysicalDeletePConnResponse.Pk"));
		innerVpcPhysicalDeletePConnResponse.setBid(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Bid"));
		innerVpcPhysicalDeletePConnResponse.setHid(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Hid"));
		innerVpcPhysicalDeletePConnResponse.setCountry(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Country"));
		innerVpcPhysicalDeletePConnResponse.setTaskIdentifier(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.TaskIdentifier"));
		innerVpcPhysicalDeletePConnResponse.setTaskExtraData(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.TaskExtraData"));
		innerVpcPhysicalDeletePConnResponse.setGmtWakeup(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.GmtWakeup"));
		innerVpcPhysicalDeletePConnResponse.setSuccess(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Success"));
		innerVpcPhysicalDeletePConnResponse.setMessage(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Message"));
		innerVpcPhysicalDeletePConnResponse.setLevel(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Level"));
		innerVpcPhysicalDeletePConnResponse.setUrl(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Url"));
		innerVpcPhysicalDeletePConnResponse.setPrompt(_ctx.stringValue("InnerVpcPhysicalDeletePConnResponse.Prompt"));
	 
	 	// Returns the argument itself, so the caller may ignore the result or chain on it.
	 	return innerVpcPhysicalDeletePConnResponse;
	}
}
