/*
 * Fills a caller-supplied response with the fields of one delete-account check reply. Each value
 * is read from the unmarshaller context under a key made of the response name and the field name.
 * The one static method writes into the object it was given and returns that same instance, so the
 * caller gets back the object it passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteAccountCheckCbwpResponse;

public class InnerVpcDeleteAccountCheckCbwpResponseUnmarshaller {

	/**
	 * A null response makes the first setter call throw NullPointerException, so callers must pass
	 * an allocated response.
	 */
	public static InnerVpcDeleteAccountCheckCbwpResponse unmarshall(InnerVpcDeleteAccountCheckCbwpResponse innerVpcDeleteAccountCheckCbwpResponse, UnmarshallerContext context) {
		innerVpcDeleteAccountCheckCbwpResponse.setRequestId(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.RequestId"));
		// Pk is the only field read through longValue; every other field goes through stringValue,
		// so changing Pk's type on the model means changing this call as well.
		innerVpcDeleteAccountCheckCbwpResponse.setPk(context.longValue("InnerVpcDeleteAccountCheckCbwpResponse.Pk"));
		innerVpcDeleteAccountCheckCbwpResponse.setBid(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Bid"));
		innerVpcDeleteAccountCheckCbwpResponse.setHid(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Hid"));
		innerVpcDeleteAccountCheckCbwpResponse.setCountry(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Country"));
		innerVpcDeleteAccountCheckCbwpResponse.setTaskIdentifier(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.TaskIdentifier"));
		innerVpcDeleteAccountCheckCbwpResponse.setTaskExtraData(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.TaskExtraData"));
		innerVpcDeleteAccountCheckCbwpResponse.setGmtWakeup(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.GmtWakeup"));
		// Success is read with stringValue, so the response holds it as text rather than as a
		// boolean.
		innerVpcDeleteAccountCheckCbwpResponse.setSuccess(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Success"));
		innerVpcDeleteAccountCheckCbwpResponse.setMessage(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Message"));
		innerVpcDeleteAccountCheckCbwpResponse.setLevel(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Level"));
		innerVpcDeleteAccountCheckCbwpResponse.setUrl(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Url"));
		innerVpcDeleteAccountCheckCbwpResponse.setPrompt(context.stringValue("InnerVpcDeleteAccountCheckCbwpResponse.Prompt"));
	 	// The returned reference is the argument itself, mutated in place, not a copy.
	 	return innerVpcDeleteAccountCheckCbwpResponse;
	}
}
