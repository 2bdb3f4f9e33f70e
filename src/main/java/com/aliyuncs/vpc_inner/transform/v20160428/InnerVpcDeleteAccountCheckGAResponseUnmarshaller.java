/*
 * Writes the fields of the GA delete-account check reply into a response object the caller
 * supplies, reading each one from the context under a key built from the response name and the
 * field name. Apart from Pk, which is read as a long, all fields come through as strings, and the
 * same instance is returned after filling.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteAccountCheckGAResponse;

public class InnerVpcDeleteAccountCheckGAResponseUnmarshaller {

	public static InnerVpcDeleteAccountCheckGAResponse unmarshall(InnerVpcDeleteAccountCheckGAResponse innerVpcDeleteAccountCheckGAResponse, UnmarshallerContext context) {
		// The request identifier is read first, but no later line depends on it, so the order of
		// these setters carries no meaning in the shown code.
		innerVpcDeleteAccountCheckGAResponse.setRequestId(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.RequestId"));
		// Pk uses longValue; keep the setter's parameter type in step with what longValue returns.
		innerVpcDeleteAccountCheckGAResponse.setPk(context.longValue("InnerVpcDeleteAccountCheckGAResponse.Pk"));
		innerVpcDeleteAccountCheckGAResponse.setBid(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Bid"));
		innerVpcDeleteAccountCheckGAResponse.setHid(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Hid"));
		innerVpcDeleteAccountCheckGAResponse.setCountry(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Country"));
		innerVpcDeleteAccountCheckGAResponse.setTaskIdentifier(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.TaskIdentifier"));
		innerVpcDeleteAccountCheckGAResponse.setTaskExtraData(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.TaskExtraData"));
		innerVpcDeleteAccountCheckGAResponse.setGmtWakeup(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.GmtWakeup"));
		// Success is kept as text, not parsed into a boolean.
		innerVpcDeleteAccountCheckGAResponse.setSuccess(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Success"));
		innerVpcDeleteAccountCheckGAResponse.setMessage(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Message"));
		innerVpcDeleteAccountCheckGAResponse.setLevel(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Level"));
		innerVpcDeleteAccountCheckGAResponse.setUrl(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Url"));
		innerVpcDeleteAccountCheckGAResponse.setPrompt(context.stringValue("InnerVpcDeleteAccountCheckGAResponse.Prompt"));
	 	// Returns the argument itself, now populated.
	 	return innerVpcDeleteAccountCheckGAResponse;
	}
}
