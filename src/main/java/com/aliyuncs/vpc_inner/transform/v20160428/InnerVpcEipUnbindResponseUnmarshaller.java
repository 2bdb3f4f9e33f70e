/*
 * Reads InnerVpcEipUnbindResponse.RequestId from the context, stores it on the response passed in,
 * and returns that same response object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcEipUnbindResponse;

public class InnerVpcEipUnbindResponseUnmarshaller {

	public static InnerVpcEipUnbindResponse unmarshall(InnerVpcEipUnbindResponse innerVpcEipUnbindResponse, UnmarshallerContext context) {
		innerVpcEipUnbindResponse.setRequestId(context.stringValue("InnerVpcEipUnbindResponse.RequestId"));
	 

	
		return innerVpcEipUnbindResponse;
	}
}
