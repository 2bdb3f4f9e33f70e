/*
 * Fills the PConn delete-account check response from the unmarshaller context. A single static
 * method reads thirteen keys, each prefixed by the response class name, stores them through the
 * model's setters, and returns the same object it was handed. Only Pk is read as a number; every
 * other field, Success included, is taken as a string.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteAccountCheckPConnResponse;

public class InnerVpcDeleteAccountCheckPConnResponseUnmarshaller {

	public static InnerVpcDeleteAccountCheckPConnResponse unmarshall(InnerVpcDeleteAccountCheckPConnResponse innerVpcDeleteAccountCheckPConnResponse, UnmarshallerContext context) {
		// Each key here must match the response name exactly, since the lookup is by full dotted
		// path.
		innerVpcDeleteAccountCheckPConnResponse.setRequestId(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.RequestId"));
		// Pk is read through longValue, so the model's setter must take that numeric type rather
		// than a string.
		innerVpcDeleteAccountCheckPConnResponse.setPk(context.longValue("InnerVpcDeleteAccountCheckPConnResponse.Pk"));
		innerVpcDeleteAccountCheckPConnResponse.setBid(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Bid"));
		innerVpcDeleteAccountCheckPConnResponse.setHid(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Hid"));
		innerVpcDeleteAccountCheckPConnResponse.setCountry(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Country"));
		innerVpcDeleteAccountCheckPConnResponse.setTaskIdentifier(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.TaskIdentifier"));
		innerVpcDeleteAccountCheckPConnResponse.setTaskExtraData(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.TaskExtraData"));
		innerVpcDeleteAccountCheckPConnResponse.setGmtWakeup(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.GmtWakeup"));
		// Success is read with stringValue, so any boolean check happens wherever the field is
		// consumed, not here.
		innerVpcDeleteAccountCheckPConnResponse.setSuccess(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Success"));
		innerVpcDeleteAccountCheckPConnResponse.setMessage(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Message"));
		innerVpcDeleteAccountCheckPConnResponse.setLevel(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Level"));
		innerVpcDeleteAccountCheckPConnResponse.setUrl(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Url"));
		innerVpcDeleteAccountCheckPConnResponse.setPrompt(context.stringValue("InnerVpcDeleteAccountCheckPConnResponse.Prompt"));
	 	// Returns the same instance that was passed in, after all setters have run.
	 	return innerVpcDeleteAccountCheckPConnResponse;
	}
}
