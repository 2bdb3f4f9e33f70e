/*
 * Copies only the RequestId of a cloud add-type reply from the context into the given response,
 * and returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudAddTypeResponse;

public class InnerVpcCloudAddTypeResponseUnmarshaller {

	public static InnerVpcCloudAddTypeResponse unmarshall(InnerVpcCloudAddTypeResponse innerVpcCloudAddTypeResponse, UnmarshallerContext context) {
		
		innerVpcCloudAddTypeResponse.setRequestId(context.stringValue("InnerVpcCloudAddTypeResponse.RequestId"));
	 
	 	return innerVpcCloudAddTypeResponse;
	}
}
