/*
 * Copies the request identifier from a parsed reply into the response object the caller passed in,
 * then returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDelServiceResourceResponse;

public class InnerVpcDelServiceResourceResponseUnmarshaller {

	public static InnerVpcDelServiceResourceResponse unmarshall(InnerVpcDelServiceResourceResponse innerVpcDelServiceResourceResponse, UnmarshallerContext _ctx) {
		
		// The lookup key is the response class name followed by the field name, so renaming the
		// response type means changing this string too.
		innerVpcDelServiceResourceResponse.setRequestId(_ctx.stringValue("InnerVpcDelServiceResourceResponse.RequestId"));

	 	return innerVpcDelServiceResourceResponse;
	}
}
