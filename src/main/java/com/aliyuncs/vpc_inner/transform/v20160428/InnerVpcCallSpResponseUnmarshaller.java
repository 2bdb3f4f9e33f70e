/*
 * Copies the RequestId, Code, Message, desc and Success fields of an SP call reply from the
 * context into the given response, and returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCallSpResponse;

public class InnerVpcCallSpResponseUnmarshaller {

	public static InnerVpcCallSpResponse unmarshall(InnerVpcCallSpResponse innerVpcCallSpResponse, UnmarshallerContext context) {
		
		innerVpcCallSpResponse.setRequestId(context.stringValue("InnerVpcCallSpResponse.RequestId"));
		innerVpcCallSpResponse.setCode(context.stringValue("InnerVpcCallSpResponse.Code"));
		innerVpcCallSpResponse.setMessage(context.stringValue("InnerVpcCallSpResponse.Message"));
		// The key ends in lower-case "desc" while its setter is setDesc, so renaming one does not
		// rename the other.
		innerVpcCallSpResponse.setDesc(context.stringValue("InnerVpcCallSpResponse.desc"));
		innerVpcCallSpResponse.setSuccess(context.booleanValue("InnerVpcCallSpResponse.Success"));
	 
	 	return innerVpcCallSpResponse;
	}
}
