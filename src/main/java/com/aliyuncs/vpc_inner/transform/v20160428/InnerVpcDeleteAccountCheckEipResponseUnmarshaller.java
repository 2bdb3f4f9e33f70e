/*
 * Populates a caller-supplied response with the fields of the EIP delete-account check reply. It
 * follows the same layout as the other check unmarshallers: thirteen keys prefixed by the response
 * name, one read as a long and the rest as strings. The method returns the same object it
 * received, now filled in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteAccountCheckEipResponse;

public class InnerVpcDeleteAccountCheckEipResponseUnmarshaller {

	public static InnerVpcDeleteAccountCheckEipResponse unmarshall(InnerVpcDeleteAccountCheckEipResponse innerVpcDeleteAccountCheckEipResponse, UnmarshallerContext context) {
		// Every key here carries the EIP response prefix; copying lines from a sibling
		// unmarshaller without changing the prefix would read the wrong or absent entries.
		innerVpcDeleteAccountCheckEipResponse.setRequestId(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.RequestId"));
		// Pk goes through longValue, unlike the string fields around it, so its setter must accept
		// the type longValue returns.
		innerVpcDeleteAccountCheckEipResponse.setPk(context.longValue("InnerVpcDeleteAccountCheckEipResponse.Pk"));
		innerVpcDeleteAccountCheckEipResponse.setBid(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Bid"));
		innerVpcDeleteAccountCheckEipResponse.setHid(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Hid"));
		innerVpcDeleteAccountCheckEipResponse.setCountry(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Country"));
		innerVpcDeleteAccountCheckEipResponse.setTaskIdentifier(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.TaskIdentifier"));
		innerVpcDeleteAccountCheckEipResponse.setTaskExtraData(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.TaskExtraData"));
		innerVpcDeleteAccountCheckEipResponse.setGmtWakeup(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.GmtWakeup"));
		// Success stays a string here, the same as in the sibling check responses.
		innerVpcDeleteAccountCheckEipResponse.setSuccess(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Success"));
		innerVpcDeleteAccountCheckEipResponse.setMessage(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Message"));
		innerVpcDeleteAccountCheckEipResponse.setLevel(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Level"));
		innerVpcDeleteAccountCheckEipResponse.setUrl(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Url"));
		innerVpcDeleteAccountCheckEipResponse.setPrompt(context.stringValue("InnerVpcDeleteAccountCheckEipResponse.Prompt"));
		// The caller receives the same instance it passed in.
		return innerVpcDeleteAccountCheckEipResponse;
	}
}
