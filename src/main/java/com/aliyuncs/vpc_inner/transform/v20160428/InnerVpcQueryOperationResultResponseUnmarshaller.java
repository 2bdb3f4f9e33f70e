/*
 * Copies an operation-result query reply from the parsed data in an UnmarshallerContext into the
 * given response object, then returns that same object. All six fields are read as strings. Each
 * key is the response name, a dot, and the field name, so a renamed field needs its key string
 * changed too.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryOperationResultResponse;

public class InnerVpcQueryOperationResultResponseUnmarshaller {

	public static InnerVpcQueryOperationResultResponse unmarshall(InnerVpcQueryOperationResultResponse innerVpcQueryOperationResultResponse, UnmarshallerContext context) {
		innerVpcQueryOperationResultResponse.setRequestId(context.stringValue("InnerVpcQueryOperationResultResponse.RequestId"));
		innerVpcQueryOperationResultResponse.setCode(context.stringValue("InnerVpcQueryOperationResultResponse.Code"));
		innerVpcQueryOperationResultResponse.setMessage(context.stringValue("InnerVpcQueryOperationResultResponse.Message"));
		innerVpcQueryOperationResultResponse.setOperation(context.stringValue("InnerVpcQueryOperationResultResponse.Operation"));
		innerVpcQueryOperationResultResponse.setResult(context.stringValue("InnerVpcQueryOperationResultResponse.Result"));
		innerVpcQueryOperationResultResponse.setStatus(context.stringValue("InnerVpcQueryOperationResultResponse.Status"));
	
	 // Returns the argument itself, so the caller's reference and the return value are the same
	 // object.
	 return innerVpcQueryOperationResultResponse;
	}
}
