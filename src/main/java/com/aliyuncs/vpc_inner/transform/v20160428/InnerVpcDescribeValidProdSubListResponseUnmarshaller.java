/*
 * Copies six top-level values from the unmarshaller context into the given response and returns
 * that same object: the request id, code, message, desc and data as strings, and a success flag
 * read as a boolean.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeValidProdSubListResponse;

public class InnerVpcDescribeValidProdSubListResponseUnmarshaller {

	public static InnerVpcDescribeValidProdSubListResponse unmarshall(InnerVpcDescribeValidProdSubListResponse innerVpcDescribeValidProdSubListResponse, UnmarshallerContext context) {
		innerVpcDescribeValidProdSubListResponse.setRequestId(context.stringValue("InnerVpcDescribeValidProdSubListResponse.RequestId"));
		innerVpcDescribeValidProdSubListResponse.setCode(context.stringValue("InnerVpcDescribeValidProdSubListResponse.Code"));
		innerVpcDescribeValidProdSubListResponse.setMessage(context.stringValue("InnerVpcDescribeValidProdSubListResponse.Message"));
		innerVpcDescribeValidProdSubListResponse.setDesc(context.stringValue("InnerVpcDescribeValidProdSubListResponse.Desc"));
		innerVpcDescribeValidProdSubListResponse.setSuccess(context.booleanValue("InnerVpcDescribeValidProdSubListResponse.Success"));
		// Data is taken as one string, not parsed into a list or object, so any structure inside
		// it is left for the caller to read.
		innerVpcDescribeValidProdSubListResponse.setData(context.stringValue("InnerVpcDescribeValidProdSubListResponse.Data"));
	 
	 	return innerVpcDescribeValidProdSubListResponse;
	}
}
