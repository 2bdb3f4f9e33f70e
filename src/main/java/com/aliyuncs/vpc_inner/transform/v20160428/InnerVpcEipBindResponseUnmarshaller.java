/*
 * Copies the single RequestId key from the context into the given InnerVpcEipBindResponse and
 * returns the same instance; no other fields are read.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcEipBindResponse;

public class InnerVpcEipBindResponseUnmarshaller {

	public static InnerVpcEipBindResponse unmarshall(InnerVpcEipBindResponse innerVpcEipBindResponse, UnmarshallerContext context) {
		innerVpcEipBindResponse.setRequestId(context.stringValue("InnerVpcEipBindResponse.RequestId"));
	 

	
		return innerVpcEipBindResponse;
	}
}
