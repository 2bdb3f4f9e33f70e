/*
 * Reads just the RequestId of a delete-cloud-instance reply from the context into the response
 * passed in, and returns it; no other key is looked up.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudDeleteCloudInstanceResponse;

public class InnerVpcCloudDeleteCloudInstanceResponseUnmarshaller {

	public static InnerVpcCloudDeleteCloudInstanceResponse unmarshall(InnerVpcCloudDeleteCloudInstanceResponse innerVpcCloudDeleteCloudInstanceResponse, UnmarshallerContext context) {
		
		innerVpcCloudDeleteCloudInstanceResponse.setRequestId(context.stringValue("InnerVpcCloudDeleteCloudInstanceResponse.RequestId"));
	 
	 	return innerVpcCloudDeleteCloudInstanceResponse;
	}
}
