/*
 * Reads the request id from the context by its dotted key and sets it on the supplied response,
 * which is then returned to the caller as is.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyBgpGroupAttributeResponse;

public class InnerVpcModifyBgpGroupAttributeResponseUnmarshaller {

	public static InnerVpcModifyBgpGroupAttributeResponse unmarshall(InnerVpcModifyBgpGroupAttributeResponse innerVpcModifyBgpGroupAttributeResponse, UnmarshallerContext context) {
		innerVpcModifyBgpGroupAttributeResponse.setRequestId(context.stringValue("InnerVpcModifyBgpGroupAttributeResponse.RequestId"));

	 	return innerVpcModifyBgpGroupAttributeResponse;
	}
}
