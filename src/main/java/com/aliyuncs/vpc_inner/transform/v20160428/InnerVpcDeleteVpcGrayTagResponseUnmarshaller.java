/*
 * Copies the request id from the UnmarshallerContext into a delete-vpc-gray-tag response under its
 * prefixed key and returns the object passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteVpcGrayTagResponse;

public class InnerVpcDeleteVpcGrayTagResponseUnmarshaller {

	public static InnerVpcDeleteVpcGrayTagResponse unmarshall(InnerVpcDeleteVpcGrayTagResponse innerVpcDeleteVpcGrayTagResponse, UnmarshallerContext context) {
		
		innerVpcDeleteVpcGrayTagResponse.setRequestId(context.stringValue("InnerVpcDeleteVpcGrayTagResponse.RequestId"));
	 
	 	return innerVpcDeleteVpcGrayTagResponse;
	}
}
