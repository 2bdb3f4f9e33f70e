/*
 * Reads only RequestId from the context into the given InnerVpcAddServiceResourceResponse and
 * returns that same object, with no other fields set.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddServiceResourceResponse;

public class InnerVpcAddServiceResourceResponseUnmarshaller {

	public static InnerVpcAddServiceResourceResponse unmarshall(InnerVpcAddServiceResourceResponse innerVpcAddServiceResourceResponse, UnmarshallerContext context) {
		
		innerVpcAddServiceResourceResponse.setRequestId(context.stringValue("InnerVpcAddServiceResourceResponse.RequestId"));
	 
		return innerVpcAddServiceResourceResponse;
	}
}
