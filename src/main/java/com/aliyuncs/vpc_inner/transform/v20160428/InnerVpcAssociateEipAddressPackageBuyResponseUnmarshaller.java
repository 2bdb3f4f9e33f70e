/*
 * Copies requestId, data, code, success and message from the UnmarshallerContext into the given
 * response and returns that same object; success is the only field read as a boolean.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAssociateEipAddressPackageBuyResponse;

public class InnerVpcAssociateEipAddressPackageBuyResponseUnmarshaller {

	public static InnerVpcAssociateEipAddressPackageBuyResponse unmarshall(InnerVpcAssociateEipAddressPackageBuyResponse innerVpcAssociateEipAddressPackageBuyResponse, UnmarshallerContext context) {
		
		// Paths here use lower-case field names such as requestId and data, unlike the capitalized
		// names the other unmarshallers read, so they must match the response's own spelling.
		innerVpcAssociateEipAddressPackageBuyResponse.setRequestId(context.stringValue("InnerVpcAssociateEipAddressPackageBuyResponse.requestId"));
		innerVpcAssociateEipAddressPackageBuyResponse.setData(context.stringValue("InnerVpcAssociateEipAddressPackageBuyResponse.data"));
		innerVpcAssociateEipAddressPackageBuyResponse.setCode(context.stringValue("InnerVpcAssociateEipAddressPackageBuyResponse.code"));
		innerVpcAssociateEipAddressPackageBuyResponse.setSuccess(context.booleanValue("InnerVpcAssociateEipAddressPackageBuyResponse.success"));
		innerVpcAssociateEipAddressPackageBuyResponse.setMessage(context.stringValue("InnerVpcAssociateEipAddressPackageBuyResponse.message"));
	 
	 	return innerVpcAssociateEipAddressPackageBuyResponse;
	}
}
