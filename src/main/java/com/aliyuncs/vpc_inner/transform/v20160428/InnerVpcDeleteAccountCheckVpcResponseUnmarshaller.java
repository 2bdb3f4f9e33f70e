/*
 * Populates the VPC delete-account check response with thirteen values from the unmarshaller
 * context, each looked up by the response name plus the field name. The single method mutates the
 * object it receives and returns that same reference. Pk is fetched as a long and all other fields
 * as strings.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteAccountCheckVpcResponse;

public class InnerVpcDeleteAccountCheckVpcResponseUnmarshaller {

	/**
	 * The parameter name differs from the sibling unmarshallers, but the key prefix still uses the
	 * full response class name.
	 */
	public static InnerVpcDeleteAccountCheckVpcResponse unmarshall(InnerVpcDeleteAccountCheckVpcResponse deleteAccountCheckVpcResponse, UnmarshallerContext context) {
		deleteAccountCheckVpcResponse.setRequestId(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.RequestId"));
		// Pk alone goes through longValue.
		deleteAccountCheckVpcResponse.setPk(context.longValue("InnerVpcDeleteAccountCheckVpcResponse.Pk"));
		deleteAccountCheckVpcResponse.setBid(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Bid"));
		deleteAccountCheckVpcResponse.setHid(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Hid"));
		deleteAccountCheckVpcResponse.setCountry(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Country"));
		deleteAccountCheckVpcResponse.setTaskIdentifier(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.TaskIdentifier"));
		deleteAccountCheckVpcResponse.setTaskExtraData(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.TaskExtraData"));
		deleteAccountCheckVpcResponse.setGmtWakeup(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.GmtWakeup"));
		// Success is kept as a string, as in the other check responses.
		deleteAccountCheckVpcResponse.setSuccess(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Success"));
		deleteAccountCheckVpcResponse.setMessage(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Message"));
		deleteAccountCheckVpcResponse.setLevel(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Level"));
		deleteAccountCheckVpcResponse.setUrl(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Url"));
		deleteAccountCheckVpcResponse.setPrompt(context.stringValue("InnerVpcDeleteAccountCheckVpcResponse.Prompt"));
		// The caller gets back its own object, filled in place.
		return deleteAccountCheckVpcResponse;
	}
}
