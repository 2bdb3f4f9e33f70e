/*
 * Reads the request ID returned for an async-flow retry from the context into the given response,
 * then returns it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRetryAsyncFlowResponse;

public class InnerVpcRetryAsyncFlowResponseUnmarshaller {

	public static InnerVpcRetryAsyncFlowResponse unmarshall(InnerVpcRetryAsyncFlowResponse innerVpcRetryAsyncFlowResponse, UnmarshallerContext context) {
		innerVpcRetryAsyncFlowResponse.setRequestId(context.stringValue("InnerVpcRetryAsyncFlowResponse.RequestId"));
	 	return innerVpcRetryAsyncFlowResponse;
	}
}
