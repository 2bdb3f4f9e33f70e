/*
 * Fills the given response object with four fields (request id, success flag, HTTP status code and
 * message) read from a parsed context by dotted key, and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyAccessPointResponse;

public class InnerVpcModifyAccessPointResponseUnmarshaller {

	public static InnerVpcModifyAccessPointResponse unmarshall(InnerVpcModifyAccessPointResponse innerVpcModifyAccessPointResponse, UnmarshallerContext context) {
		innerVpcModifyAccessPointResponse.setRequestId(context.stringValue("InnerVpcModifyAccessPointResponse.RequestId"));
		// Success is read through booleanValue, while the status code on the next line is read as
		// a string, so the setters take those two types.
		innerVpcModifyAccessPointResponse.setSuccess(context.booleanValue("InnerVpcModifyAccessPointResponse.Success"));
		innerVpcModifyAccessPointResponse.setHttpStatusCode(context.stringValue("InnerVpcModifyAccessPointResponse.HttpStatusCode"));
		innerVpcModifyAccessPointResponse.setMessage(context.stringValue("InnerVpcModifyAccessPointResponse.Message"));

	 	return innerVpcModifyAccessPointResponse;
	}
}
