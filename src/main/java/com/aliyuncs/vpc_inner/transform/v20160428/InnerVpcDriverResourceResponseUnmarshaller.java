/*
 * Sets only the RequestId of the given InnerVpcDriverResourceResponse, read from the context key
 * InnerVpcDriverResourceResponse.RequestId, and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDriverResourceResponse;

public class InnerVpcDriverResourceResponseUnmarshaller {

	public static InnerVpcDriverResourceResponse unmarshall(InnerVpcDriverResourceResponse innerVpcDriverResourceResponse, UnmarshallerContext context) {
		innerVpcDriverResourceResponse.setRequestId(context.stringValue("InnerVpcDriverResourceResponse.RequestId"));
	 

	
		return innerVpcDriverResourceResponse;
	}
}
