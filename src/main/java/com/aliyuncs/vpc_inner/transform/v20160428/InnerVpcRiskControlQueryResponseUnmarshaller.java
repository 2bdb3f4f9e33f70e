/*
 * Copies the result of a risk-control query from the context into the given response and returns
 * it: the request ID, data, code, message and success flag.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRiskControlQueryResponse;

public class InnerVpcRiskControlQueryResponseUnmarshaller {

	public static InnerVpcRiskControlQueryResponse unmarshall(InnerVpcRiskControlQueryResponse innerVpcRiskControlQueryResponse, UnmarshallerContext context) {
		innerVpcRiskControlQueryResponse.setRequestId(context.stringValue("InnerVpcRiskControlQueryResponse.requestId"));
		// Data is taken as a single string, so any structure inside it is left for the caller to
		// parse.
		innerVpcRiskControlQueryResponse.setData(context.stringValue("InnerVpcRiskControlQueryResponse.data"));
		innerVpcRiskControlQueryResponse.setCode(context.stringValue("InnerVpcRiskControlQueryResponse.code"));
		innerVpcRiskControlQueryResponse.setMessage(context.stringValue("InnerVpcRiskControlQueryResponse.message"));
		innerVpcRiskControlQueryResponse.setSuccess(context.booleanValue("InnerVpcRiskControlQueryResponse.success"));
	 	return innerVpcRiskControlQueryResponse;
	}
}
